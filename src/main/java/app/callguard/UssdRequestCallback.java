/*
 * Adapts the platform USSD callbacks to a Kotlin two-argument callback and logs both outcomes
 * under the LanrodorForward tag. The done flag is supplied by the caller and may be shared, so
 * whichever holder sets it first wins and later answers are only logged.
 */
package app.callguard;

import android.telephony.TelephonyManager;
import android.util.Log;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.functions.Function2;

/** USSD reply of CallHelper.sendUssd: (transport ok, reply text) to the callback, first answer only. */
public final class UssdRequestCallback extends TelephonyManager.UssdResponseCallback {
    public final String code;
    public final AtomicBoolean done;
    public final Function2 cb;

    public UssdRequestCallback(String code, AtomicBoolean done, Function2 cb) {
        this.code = code;
        this.done = done;
        this.cb = cb;
    }

    @Override
    public void onReceiveUssdResponse(TelephonyManager telephonyManager, String request, CharSequence response) {
        Log.i("LanrodorForward", "USSD " + code + " → " + response);
        // compareAndSet moves false to true only once, so cb runs at most once even if both
        // callbacks fire.
        if (done.compareAndSet(false, true)) cb.invoke(Boolean.TRUE, response.toString());
    }

    @Override
    public void onReceiveUssdResponseFailed(TelephonyManager telephonyManager, String request, int failureCode) {
        Log.i("LanrodorForward", "USSD " + code + " 失败 code=" + failureCode);
        if (done.compareAndSet(false, true)) cb.invoke(Boolean.FALSE, "失败 code=" + failureCode);
    }
}
