/*
 * Builds Telecom calls for tests without a real Telecom service: details() makes Call.Details from
 * a ParcelableCall, and add() builds a Call around the service's hidden Phone and an adapter that
 * records answer and disconnect commands in this object's commands list. The call is registered
 * with the service's shadow before onCallAdded runs, so the service can already see it in its list
 * of calls.
 */
package com.lanrodor.app;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.net.Uri;
import android.os.Bundle;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telecom.ParcelableCall;
import android.telecom.Phone;

import com.android.internal.telecom.IInCallAdapter;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/** Telecom calls for the tests: details as Telecom hands them over, and a Call whose adapter records answer and hang-up. */
final class TestCalls {
    /**
     * One list per TestCalls, so create a new instance for each test to keep commands separate.
     */
    final List<String> commands = new ArrayList<>();

    static Call.Details details(String number, int direction) {
        // Incoming calls start RINGING and outgoing ones DIALING; the empty lists and bundles fill
        // fields that the builder otherwise leaves null.
        return Call.Details.createFromParcelableCall(new ParcelableCall.ParcelableCallBuilder().setId("1")
                .setState(direction == Call.Details.DIRECTION_INCOMING ? Call.STATE_RINGING : Call.STATE_DIALING)
                .setHandle(Uri.parse("tel:" + number)).setCallDirection(direction)
                .setCannedSmsResponses(new ArrayList<>()).setChildCallIds(new ArrayList<>())
                .setConferenceableCallIds(new ArrayList<>()).setIntentExtras(new Bundle()).setExtras(new Bundle())
                .createParcelableCall());
    }

    /** Adds a call to the service the way Telecom does and returns it. */
    Call add(LanrodorInCallService svc, String number, int direction) {
        Phone phone = ReflectionHelpers.getField(svc, "mPhone");
        // Only answer and disconnect are recorded; other adapter commands fall through to the
        // default implementation.
        InCallAdapter adapter = new InCallAdapter(new IInCallAdapter.Default() {
            @Override
            public void answerCall(String callId, int videoState) {
                commands.add("answer " + callId);
            }

            @Override
            public void disconnectCall(String callId) {
                commands.add("disconnect " + callId);
            }
        });
        // Every call gets the id "1", so the recorded commands read "answer 1" or "disconnect 1".
        Call call = ReflectionHelpers.callConstructor(Call.class, from(Phone.class, phone), from(String.class, "1"),
                from(InCallAdapter.class, adapter), from(String.class, svc.getPackageName()), from(int.class, 35));
        shadowOf(call).setDetails(details(number, direction));
        // Registered with the shadow first, so the call is already listed when onCallAdded runs.
        shadowOf(svc).addCall(call);
        svc.onCallAdded(call);
        return call;
    }
}
