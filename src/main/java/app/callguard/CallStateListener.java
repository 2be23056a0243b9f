/*
 * Follows one telecom call's state changes. It logs each state with the stored number, routes
 * audio to the speaker when the call becomes active while the service state is "secretary", and on
 * disconnect stops alerts, unregisters itself and clears the service's current call if it is this
 * call. It reads and writes static fields of LanrodorInCallService that the rest of the service
 * shares.
 */
package app.callguard;

import android.telecom.Call;
import android.telecom.InCallService;
import android.util.Log;

import com.lanrodor.app.LanrodorInCallService;

public final class CallStateListener extends Call.Callback {
    public final String number;
    public final LanrodorInCallService service;

    public CallStateListener(String number, LanrodorInCallService lanrodorInCallService) {
        this.number = number;
        this.service = lanrodorInCallService;
    }

    @Override
    public final void onStateChanged(Call call, int i) {
        String str;
        String str2 = this.number;
        // The state ints are the android.telecom.Call constants. Values without a case, such as 9,
        // are logged as UNKNOWN(9).
        switch (i) {
            case 0:
                str = "NEW";
                break;
            case 1:
                str = "DIALING";
                break;
            case 2:
                str = "RINGING";
                break;
            case 3:
                str = "HOLDING";
                break;
            case 4:
                str = "ACTIVE(通话中)";
                break;
            case 7:
                str = "DISCONNECTED";
                break;
            case 8:
                str = "SELECT_PHONE_ACCOUNT";
                break;
            case 10:
                str = "DISCONNECTING";
                break;
            case 11:
                str = "PULLING_CALL";
                break;
            default:
                str = "UNKNOWN(" + i + ")";
                break;
        }
        Log.i("LanrodorCall", "通话状态 number=" + str2 + " → " + str);
        // The speaker is forced only on the change to ACTIVE (4) in secretary mode. A missing
        // service or a failed call is logged, not thrown.
        if (i == 4 && LanrodorInCallService.currentState.equals("secretary")) {
            InCallService inCallService = LanrodorInCallService.instance;
            if (inCallService != null) {
                try {
                    // 8 = CallAudioState.ROUTE_SPEAKER
                    inCallService.setAudioRoute(8);
                    Log.i("LanrodorCall", "setAudioRoute(ROUTE_SPEAKER) 已下发");
                } catch (Throwable th) {
                    Log.w("LanrodorCall", "setAudioRoute(SPEAKER) 失败: " + th.getMessage());
                }
            } else {
                Log.w("LanrodorCall", "forceSpeaker 失败：InCallService 未就绪");
            }
        }
        if (i == 7) {
            String reason = "对方或本方挂断";
            Log.i("LanrodorSecretary", "结束代接会话：".concat(reason));
            this.service.stopAlerts();
            try {
                // Unregistering stops further callbacks for the ended call. Any error is logged
                // with its stack trace.
                call.unregisterCallback(this);
            } catch (Throwable th2) {
                Log.w("Lanrodor", "已吞异常(见堆栈)", th2);
            }
            // Shared state is cleared only while it still points at this call, so a newer current
            // call is left alone.
            if (LanrodorInCallService.currentCall == call) {
                LanrodorInCallService.currentCall = null;
                LanrodorInCallService.currentNumber = "";
            }
        }
    }
}
