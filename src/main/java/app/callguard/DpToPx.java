/*
 * Converts a dp value to whole pixels using the activity's display density, and is invoked as a
 * one-argument function.
 */
package app.callguard;

import android.content.Context;

import com.lanrodor.app.CallUiActivity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DpToPx extends Lambda implements Function1 {
    public final int mode;
    public final CallUiActivity context;

    public DpToPx(CallUiActivity activity, int mode) {
        super(1);
        this.mode = mode;
        this.context = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Both branches compute the same result: dp times density plus 0.5, truncated to int,
        // which rounds to nearest for positive values. For example, 3 dp at density 2.75 gives
        // 8.25 + 0.5 = 8.75, which is returned as 8. Any Number argument is accepted through
        // floatValue.
        switch (this.mode) {
            case 0:
                float dp = ((Number) obj).floatValue();
                Context ctx = this.context;
                Intrinsics.checkNotNullParameter(ctx, "ctx");
                return Integer.valueOf((int) ((dp * ctx.getResources().getDisplayMetrics().density) + 0.5f));
            default:
                float f = ((Number) obj).floatValue();
                Context context = this.context;
                Intrinsics.checkNotNullParameter(context, "ctx");
                return Integer.valueOf((int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f));
        }
    }
}
