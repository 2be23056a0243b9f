/*
 * Robolectric shadow for TelephonyManager.sendUssdRequest: each request is recorded in SENT, and
 * the matching REPLIES entry or a failure is posted to the caller's handler. Nothing is delivered
 * until the test advances the handler's looper.
 */
package com.lanrodor.app;

import android.os.Handler;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The carrier's side of USSD: answers each request code with the reply set for it, or a failure. */
@Implements(TelephonyManager.class)
public class ShadowUssdTelephonyManager extends ShadowTelephonyManager {
    /**
     * Static and shared by every instance and test, so tests clear REPLIES before use.
     */
    static final Map<String, String> REPLIES = new HashMap<>();
    static final List<String> SENT = new ArrayList<>();

    /**
     * The real TelephonyManager, passed back to the callbacks as the manager that answered.
     */
    @RealObject
    private TelephonyManager tm;

    @Implementation
    protected void sendUssdRequest(String request, TelephonyManager.UssdResponseCallback callback, Handler handler) {
        SENT.add(request);
        String reply = REPLIES.get(request);
        // The reply is looked up before posting, so changing REPLIES later does not alter a queued
        // answer; a missing reply gives the failure callback with code -1.
        handler.post(() -> {
            if (reply == null) callback.onReceiveUssdResponseFailed(tm, request, -1);
            else callback.onReceiveUssdResponse(tm, request, reply);
        });
    }
}
