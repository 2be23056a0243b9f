package com.lanrodor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Sent and delivered receipts of the greeting SMS. SmsGreetingHelper registers it once per
 * process at run time; it only logs, since cleanKnockReplies treats logged receipts as noise.
 */
public final class SmsFallbackReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String num = intent.getStringExtra("num");
        if ("com.lanrodor.app.SMS_SENT".equals(intent.getAction())) {
            Log.i("LanrodorSms", "短信已发出回执 → " + num + " result=" + getResultCode());
        } else {
            Log.i("LanrodorSms", "短信已送达回执 → " + num + " action=" + intent.getAction());
        }
    }
}
