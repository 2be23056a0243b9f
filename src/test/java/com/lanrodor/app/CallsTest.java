/*
 * Robolectric tests for call handling. LanrodorInCallService routes each added call by list
 * membership, ring mode and repeat count, and the tests check its static state and the
 * CallUiActivity mode it starts. LanrodorScreeningService answers telecom with silence, rejection
 * or plain allowance and writes log entries. CallUiActivity sends answer and disconnect commands
 * to the call, and DialerActivity places a call from a dial intent. TestCalls adds calls to the
 * service and records the commands sent to them. Preferences and lists are changed through
 * CallHelper, CallRules or the Settings screen before each case.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.TelecomManager;

import app.callguard.CallHelper;
import app.callguard.CallRules;
import app.callguard.LogItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCallScreeningService;

/** J6 the in-call service, J7 call screening, J8 the call screen, J9 the dialer. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds and creates a fresh service for each test.
     */
    private LanrodorInCallService inCall() {
        return Robolectric.buildService(LanrodorInCallService.class).create().get();
    }

    /**
     * Each call creates a new screening service. The response is the last one the service passed
     * to respondToCall, as captured by the shadow, and get() throws if the service never
     * responded.
     */
    private CallScreeningService.CallResponse screen(String number) {
        LanrodorScreeningService svc = Robolectric.buildService(LanrodorScreeningService.class).create().get();
        svc.onScreenCall(TestCalls.details(number, Call.Details.DIRECTION_INCOMING));
        ShadowCallScreeningService shadow = Shadow.extract(svc);
        return shadow.getLastRespondToCallInput().get().getCallResponse();
    }

    /**
     * Takes the next started activity off the shadow's queue, so each call sees only activities
     * started since the previous call. It returns null when none was started, and otherwise
     * asserts the target is CallUiActivity.
     */
    private String startedMode(LanrodorInCallService svc) {
        Intent i = shadowOf(svc).getNextStartedActivity();
        if (i == null) return null;
        assertEquals(CallUiActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("mode");
    }

    /** The choice made on the Settings screen's ring-mode row. */
    private void chooseRingMode(String label) {
        TestUi.click(Robolectric.buildActivity(SettingsActivity.class).setup().get(), label);
    }

    @Test
    public void incomingCallsTakeTheirPathsAndOutgoingShowsTheCallScreen() {
        TestCalls calls = new TestCalls();
        LanrodorInCallService svc = inCall();
        calls.add(svc, "13900001111", Call.Details.DIRECTION_INCOMING);
        // An unknown number goes to the secretary path without starting the call screen or a
        // ringtone.
        assertEquals("secretary", LanrodorInCallService.currentState);
        assertNull(startedMode(svc));
        assertNull(svc.ringtone);

        CallHelper.addToWhitelist(app, "13900002222");
        chooseRingMode("仅震动");
        // The whitelisted number is given here in another format. The service must still match it,
        // and it stores the number in its plain form.
        Call family = calls.add(svc, "+86 139 0000 2222", Call.Details.DIRECTION_INCOMING);
        assertEquals("13900002222", LanrodorInCallService.currentNumber);
        assertEquals("incoming", startedMode(svc));
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // Removing the call must stop the vibration and clear the static current call.
        svc.onCallRemoved(family);
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertNull(LanrodorInCallService.currentCall);

        CallRules.addToBlacklist(app, "13900003333", "推销");
        chooseRingMode("静音");
        calls.add(svc, "13900003333", Call.Details.DIRECTION_INCOMING);
        // A blacklisted number still opens the call screen here. With ring mode "静音" no vibrator
        // is created.
        assertEquals("incoming", startedMode(svc));
        assertNull(svc.vibrator);

        calls.add(svc, "+110123", Call.Details.DIRECTION_INCOMING);
        // The assertion reads the entry for this call at index 0 of the knock log and expects the
        // HIGH_RISK channel.
        assertEquals("HIGH_RISK", ((LogItem) CallHelper.loadKnockLog(app).get(0)).channel);

        calls.add(svc, "10086", Call.Details.DIRECTION_OUTGOING);
        // An outgoing call opens the screen in "incall" mode and sets the same state.
        assertEquals("incall", startedMode(svc));
        assertEquals("incall", LanrodorInCallService.currentState);
    }

    @Test
    public void aScreenedStrangerStaysSilentUntilTheRepeatCount() {
        // With repeat_ring at 3, the first two calls are silenced and handled by the secretary,
        // and the third rings through.
        CallHelper.getLanrodorPrefs(app).edit().putInt("repeat_ring", 3).apply();
        TestCalls calls = new TestCalls();
        LanrodorInCallService svc = inCall();
        for (int n = 1; n <= 3; n++) {
            // Screening and the in-call service must agree: for n = 1 and 2 the call is silenced
            // and no screen starts, while at n = 3 it is not silenced and the "incoming" screen
            // starts.
            assertEquals(n < 3, screen("13766667777").getSilenceCall());
            calls.add(svc, "13766667777", Call.Details.DIRECTION_INCOMING);
            assertEquals(n < 3 ? null : "incoming", startedMode(svc));
            assertEquals(n < 3 ? "secretary" : "incoming", LanrodorInCallService.currentState);
        }
    }

    @Test
    public void screeningAnswersTelecomAndRecordsBlockedCalls() {
        // In the default mode a stranger is silenced, not rejected, and the log gets both a KNOCK
        // entry and an SMS_OUT entry for the number.
        CallScreeningService.CallResponse silence = screen("13900004444");
        assertTrue(silence.getSilenceCall());
        assertFalse(silence.getRejectCall());
        java.util.List<LogItem> log = CallHelper.loadKnockLog(app);
        assertTrue(log.stream().anyMatch(i -> i.number.equals("13900004444") && i.channel.equals("KNOCK")));
        assertTrue(log.stream().anyMatch(i -> i.number.equals("13900004444") && i.source.equals("SMS_OUT")));

        // Setting mode "v1" switches strangers from silence to outright rejection.
        CallHelper.getLanrodorPrefs(app).edit().putString("mode", "v1").apply();
        CallScreeningService.CallResponse reject = screen("13900005555");
        assertTrue(reject.getRejectCall());
        assertTrue(reject.getDisallowCall());

        CallRules.addToBlacklist(app, "13900006666", "推销");
        CallScreeningService.CallResponse block = screen("13900006666");
        assertTrue(block.getRejectCall());
        // A blacklisted caller is rejected and logged with channel BLOCK.
        assertEquals("BLOCK", ((LogItem) CallHelper.loadKnockLog(app).get(0)).channel);

        CallHelper.addToWhitelist(app, "13900007777");
        int before = CallHelper.loadKnockLog(app).size();
        CallScreeningService.CallResponse allow = screen("13900007777");
        assertFalse(allow.getDisallowCall() || allow.getSilenceCall() || allow.getRejectCall());
        // A whitelisted caller gets no restriction at all and adds nothing to the log.
        assertEquals(before, CallHelper.loadKnockLog(app).size());
    }

    @Test
    public void callScreenAnswersAndHangsUp() {
        TestCalls calls = new TestCalls();
        LanrodorInCallService svc = inCall();
        CallHelper.addToWhitelist(app, "13900008888");
        calls.add(svc, "13900008888", Call.Details.DIRECTION_INCOMING);
        Intent intent = shadowOf(svc).getNextStartedActivity();
        CallUiActivity ui = Robolectric.buildActivity(CallUiActivity.class, intent).setup().get();
        assertEquals("incoming", ui.mode);
        TestUi.click(ui, "接听");
        // TestCalls records each command as text, so "answer 1" and "disconnect 1" name the
        // command and the call it was sent to.
        assertEquals("answer 1", calls.commands.get(0));
        assertEquals("incall", ui.mode);
        // A new intent on the running screen switches its mode without recreating the activity.
        ui.onNewIntent(new Intent(app, CallUiActivity.class).putExtra("mode", "secretary").putExtra("number", "13900008888"));
        assertEquals("secretary", ui.mode);
        TestUi.click(ui, "挂断");
        assertEquals("disconnect 1", calls.commands.get(1));
        // Hanging up finishes the screen.
        assertTrue(ui.isFinishing());
    }

    @Test
    public void dialIntentPlacesTheCall() {
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086"));
        // The manifest must route ACTION_DIAL to DialerActivity.
        assertEquals(DialerActivity.class.getName(),
                app.getPackageManager().resolveActivity(dial, 0).activityInfo.name);
        DialerActivity d = Robolectric.buildActivity(DialerActivity.class, dial).setup().get();
        assertEquals("10086", d.numberInput.getText().toString());
        TestUi.click(d, "拨打");
        // Dialling goes through TelecomManager, and the call's address is the tel: URI built from
        // the input.
        assertEquals("tel:10086", shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().get(0).address.toString());
        assertTrue(d.isFinishing());

        // A dial intent without data leaves the input empty, and cancelling finishes the activity.
        DialerActivity cancel = Robolectric.buildActivity(DialerActivity.class, new Intent(Intent.ACTION_DIAL)).setup().get();
        assertEquals("", cancel.numberInput.getText().toString());
        TestUi.click(cancel, "取消");
        assertTrue(cancel.isFinishing());
        // Runs the main-looper tasks still queued before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
