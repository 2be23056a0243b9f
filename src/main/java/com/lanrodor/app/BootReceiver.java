/*
 * Starts the guard service and then creates its notification channel when a boot-completed,
 * quick-boot power-on or own-package-replaced broadcast arrives; any other or missing action does
 * nothing.
 */
package com.lanrodor.app;

import app.callguard.CallHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        if (intent == null || (action = intent.getAction()) == null) {
            return;
        }
        // The hash picks a case, and the equals check rejects other strings that share that hash.
        switch (action.hashCode()) {
            case -1787487905:
                if (!action.equals("android.intent.action.QUICKBOOT_POWERON")) {
                    return;
                }
                break;
            case 798292259:
                if (!action.equals("android.intent.action.BOOT_COMPLETED")) {
                    return;
                }
                break;
            case 1737074039:
                if (!action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
                    return;
                }
                break;
            default:
                return;
        }
        Log.i("LanrodorBoot", "收到 " + action + " → 启动守护服务");
        // A null context is still logged but starts nothing.
        if (context == null) {
            return;
        }
        CallHelper.startGuardService(context);
        CallHelper.createGuardChannel(context);
    }
}
