/*
 * Runs a call-screen action chosen by mode when invoked as a no-argument function. Mode 1 only
 * writes a reminder message to the status view. Every other mode hangs up through CallHelper and
 * then closes the activity with CallUiActivity.finishQuietly, so the call is ended before the
 * screen goes away.
 */
package app.callguard;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.lanrodor.app.CallUiActivity;
import com.lanrodor.app.LanrodorInCallService;

public final class CallUiTask extends Lambda implements Function0 {
    public final int mode;
    public final CallUiActivity activity;

    public CallUiTask(CallUiActivity activity, int mode) {
        super(0);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 1:
                // If statusView is still null, an uninitialized-property exception naming status
                // is thrown instead of writing the text.
                TextView textView = this.activity.statusView;
                if (textView != null) {
                    textView.setText("已提醒：请挂断后回拨该号码（V1.1 支持通话中接管）");
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("status");
                throw null;
            // Modes 0, 2 and 3 and any other value all run the same hang-up-and-close steps.
            case 2:
                LanrodorInCallService instance = LanrodorInCallService.instance;
                CallHelper.hangUpCall();
                CallUiActivity activity = this.activity;
                CallUiActivity.finishQuietly(activity);
                return Unit.INSTANCE;
            case 3:
                LanrodorInCallService instance2 = LanrodorInCallService.instance;
                CallHelper.hangUpCall();
                CallUiActivity activity2 = this.activity;
                CallUiActivity.finishQuietly(activity2);
                return Unit.INSTANCE;
            case 0:
                LanrodorInCallService instance3 = LanrodorInCallService.instance;
                CallHelper.hangUpCall();
                CallUiActivity activity3 = this.activity;
                CallUiActivity.finishQuietly(activity3);
                return Unit.INSTANCE;
            default:
                LanrodorInCallService instance4 = LanrodorInCallService.instance;
                CallHelper.hangUpCall();
                CallUiActivity activity4 = this.activity;
                CallUiActivity.finishQuietly(activity4);
                return Unit.INSTANCE;
        }
    }
}
