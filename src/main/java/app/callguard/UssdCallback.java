/*
 * Receives a USSD reply from TelephonyManager and forwards one result string to a Function1. The
 * AtomicBoolean is shared with the object that created it. The success path, the failure path and
 * any other holder of it, such as a timeout task, race through compareAndSet, and only the first
 * to claim it invokes the callback.
 */
package app.callguard;

import kotlin.text.StringsKt;
import android.telephony.TelephonyManager;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** USSD 查询的回执：只把第一次结果（成功或失败）交给回调。 */
public final class UssdCallback extends TelephonyManager.UssdResponseCallback {

    public final AtomicBoolean answered;
    public final Function1 callback;

    @Override // android.telephony.TelephonyManager.UssdResponseCallback
    public final void onReceiveUssdResponse(final TelephonyManager telephonyManager, final String request, final CharSequence response) {
        Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(response, "response");
        // compareAndSet flips answered to true, so a later failure or timeout for the same request
        // is dropped.
        if (this.answered.compareAndSet(false, true)) {
            // The response text goes through StringsKt.trim and StringsKt.replace before the success prefix is
            // added.
            this.callback.invoke("\u2705 ".concat(StringsKt.replace(StringsKt.trim(response.toString()).toString(), '\n', ' ', false)));
        }
    }

    @Override // android.telephony.TelephonyManager.UssdResponseCallback
    public final void onReceiveUssdResponseFailed(final TelephonyManager telephonyManager, final String request, final int failureCode) {
        Intrinsics.checkNotNullParameter(telephonyManager, "telephonyManager");
        Intrinsics.checkNotNullParameter(request, "request");
        if (this.answered.compareAndSet(false, true)) {
            // The failure text carries the numeric failureCode as is, with no mapping.
            this.callback.invoke("\u274C \u5931\u8D25 code=" + failureCode);
        }
    }

    public UssdCallback(AtomicBoolean answered, Function1 callback) {
        this.answered = answered;
        this.callback = callback;
    }
}
