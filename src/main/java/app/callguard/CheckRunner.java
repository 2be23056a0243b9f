/*
 * A Runnable that starts the USSD check chain at index 0 by passing the shared result list,
 * handler and completion callback to CallHelper.runUssdChecks. Later steps of the same chain are
 * continued by CheckStepRunner.
 */
package app.callguard;

import android.content.Context;
import android.os.Handler;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class CheckRunner implements Runnable {
    public final List checks;
    public final Context context;
    /**
     * The result list that every step of the chain adds to; its contents are what the completion
     * callback receives at the end.
     */
    public final ArrayList out;
    public final Handler handler;
    public final Function1 onDone;

    public CheckRunner(List checks, Context context, ArrayList out, Handler handler, CarrierReportHandler onDone) {
        this.checks = checks;
        this.context = context;
        this.out = out;
        this.handler = handler;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        List checks = this.checks;
        // These checks fail fast on a missing capture before any query is sent; context is passed
        // on without a check.
        Intrinsics.checkNotNullParameter(checks, "$checks");
        ArrayList out = this.out;
        Intrinsics.checkNotNullParameter(out, "$out");
        Handler handler = this.handler;
        Intrinsics.checkNotNullParameter(handler, "$handler");
        Function1 onDone = this.onDone;
        Intrinsics.checkNotNullParameter(onDone, "$onDone");
        // Index 0 starts the chain at the first entry of checks.
        CallHelper.runUssdChecks(0, context, handler, onDone, out, checks);
    }
}
