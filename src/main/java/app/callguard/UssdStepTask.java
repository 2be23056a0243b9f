/*
 * Runnable that advances the forwarding check by one step. run() calls UssdProbe.runProbe with
 * index + 1, passing on the same callback, context, builder and error list, so results gathered so
 * far carry into the next query. The callback field is typed Function1 but is cast back to
 * SettingsCallback, which is the type the constructor accepts.
 */
package app.callguard;

import android.content.Context;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** 呼转体检：接着执行下一项查询。 */
public final class UssdStepTask implements Runnable {
    public final Context context;
    public final ArrayList errors;
    public final Function1 callback;
    public final StringBuilder out;
    public final int index;

    public UssdStepTask(int index, SettingsCallback callback, Context context, StringBuilder out, ArrayList errors) {
        this.index = index;
        this.context = context;
        this.errors = errors;
        this.out = out;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        Intrinsics.checkNotNullParameter(context, "$ctx");
        ArrayList errors = this.errors;
        Intrinsics.checkNotNullParameter(errors, "$errors");
        StringBuilder out = this.out;
        Intrinsics.checkNotNullParameter(out, "$out");
        Function1 callback = this.callback;
        UssdProbe.runProbe(index + 1, (SettingsCallback) callback, context, out, errors);
    }
}
