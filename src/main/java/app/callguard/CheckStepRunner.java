/*
 * A Runnable that advances the USSD check chain by one step. Given the index just handled, it
 * calls CallHelper.runUssdChecks with the next index and the same context, handler, result list
 * and callback. UssdReplyHandler posts it with a delay after each reply, so the checks run one
 * after another rather than all at once.
 */
package app.callguard;

import android.content.Context;
import android.os.Handler;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class CheckStepRunner implements Runnable {
    /**
     * Index of the check just finished; run resumes at mode + 1, so for example 2 leads to 3.
     */
    public final int mode;
    public final List checks;
    public final Context context;
    public final ArrayList out;
    public final Handler handler;
    public final Function1 onDone;

    public CheckStepRunner(int mode, Context context, Handler handler, Function1 onDone, ArrayList out, List checks) {
        this.mode = mode;
        this.checks = checks;
        this.context = context;
        this.out = out;
        this.handler = handler;
        this.onDone = onDone;
    }

    // 继续执行下一项检查
    @Override
    public final void run() {
        List checks = this.checks;
        Intrinsics.checkNotNullParameter(checks, "$checks");
        ArrayList out = this.out;
        Intrinsics.checkNotNullParameter(out, "$out");
        Handler handler = this.handler;
        Intrinsics.checkNotNullParameter(handler, "$handler");
        Function1 onDone = this.onDone;
        Intrinsics.checkNotNullParameter(onDone, "$onDone");
        // All other arguments pass through unchanged, so every step shares one result list and one
        // callback.
        CallHelper.runUssdChecks(mode + 1, context, handler, onDone, out, checks);
    }
}
