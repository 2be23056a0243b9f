/*
 * Answers the current call through CallHelper.answerCall and, only when that reports success,
 * switches the CallUiActivity into its in-call state. It sets the mode to incall, records the
 * start time and shows the call screen with the stored text, so a failed answer leaves the
 * activity unchanged.
 */
package app.callguard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import com.lanrodor.app.CallUiActivity;
import com.lanrodor.app.LanrodorInCallService;

public final class ActionTask extends Lambda implements Function0 {
    public final int mode;
    public final CallUiActivity activity;
    public final String text;

    public ActionTask(CallUiActivity activity, String transcript, int mode) {
        super(0);
        this.mode = mode;
        this.activity = activity;
        this.text = transcript;
    }

    @Override
    public final Object invoke() {
        // Mode 0 and every other value take identical steps. The startTime written here is the
        // point from which TickRunnable measures both the call clock and its 1500 ms close check.
        switch (this.mode) {
            case 0:
                LanrodorInCallService instance = LanrodorInCallService.instance;
                if (CallHelper.answerCall()) {
                    CallUiActivity activity = this.activity;
                    activity.mode = "incall";
                    activity.startTime = System.currentTimeMillis();
                    activity.showCallScreen(this.text);
                }
                return Unit.INSTANCE;
            default:
                LanrodorInCallService instance2 = LanrodorInCallService.instance;
                if (CallHelper.answerCall()) {
                    CallUiActivity activity2 = this.activity;
                    activity2.mode = "incall";
                    activity2.startTime = System.currentTimeMillis();
                    activity2.showCallScreen(this.text);
                }
                return Unit.INSTANCE;
        }
    }
}
