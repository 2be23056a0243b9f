/*
 * Sends the busy-forwarding query code over USSD and passes the carrier's reply to a
 * SettingsRowAction of kind 0. That action also gets the number, the reply to the earlier set
 * request and the result callback.
 */
package app.callguard;

import android.content.Context;
import kotlin.jvm.functions.Function2;

/** Re-checks busy forwarding after it was set; SettingsRowAction kind 0 judges the answer. */
public final class CarrierQueryTask implements Runnable {
    public final Context context;
    public final String number;
    /**
     * The reply from the earlier set request, carried along so the check can compare it.
     */
    public final String setResp;
    public final Function2 resultCallback;
    public final int kind;

    public CarrierQueryTask(Context context, String number, String setResp, Function2 resultCallback, int kind) {
        this.context = context;
        this.number = number;
        this.setResp = setResp;
        this.resultCallback = resultCallback;
        this.kind = kind;
    }

    @Override
    public void run() {
        CallHelper.sendUssd(context, ForwardingChecks.BUSY.queryCode, new SettingsRowAction(number, setResp, resultCallback, 0));
    }
}
