/*
 * Checks that app code posts to each CloudStubServer route and acts on the stub's answers.
 * TestCloud.use points the app at the stub, and last() reads the newest body received on a route.
 * Requests arrive asynchronously, so conditions are polled with TestUi.until rather than asserted
 * at once. The last test blanks the API base and checks that the stub's counts for two routes do
 * not grow.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.widget.EditText;

import app.callguard.CallHelper;
import app.callguard.LanrodorApi;
import app.callguard.LogItem;
import app.callguard.ReportClient;
import app.callguard.WebUiBridge;

import com.lanrodor.stub.CloudStubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J23: every route reaches the cloud stub and the app acts on its answers; a blank api_base sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns an empty JSONObject while nothing has arrived on the route, so optString and
     * optJSONObject yield defaults instead of throwing inside a polling condition.
     */
    private static JSONObject last(CloudStubServer cloud, String route) {
        List<JSONObject> got = cloud.received(route);
        return got.isEmpty() ? new JSONObject() : got.get(got.size() - 1);
    }

    @Test
    public void registrationStartAndReportsReachTheCloud() {
        CloudStubServer cloud = TestCloud.use(app);
        String device = CallHelper.getDeviceId(app);
        // The stub answers this device with screen mode "v1", which the hub later stores and which
        // getScreenMode is polled for.
        cloud.setMode(device, "v1");
        TestAccount.registerAndOnboard();
        // Registration finishes asynchronously; a non-empty user_token shows it completed before
        // the register payload is inspected.
        TestUi.until(() -> !CallHelper.getLanrodorPrefs(app).getString("user_token", "").isEmpty());
        assertEquals(TestAccount.NAME, last(cloud, "/v1/auth/register").optString("name"));
        TestUi.until(() -> device.equals(last(cloud, "/api/v1/event").optString("device")));
        assertEquals("register", last(cloud, "/api/v1/event").optString("kind"));

        // The knock entry is written before MainActivity starts, so the ingest upload carries it
        // as knocks[0].
        CallHelper.appendKnockLog(app, new LogItem(System.currentTimeMillis(), "13900001111", "KNOCK", "你好", false));
        Robolectric.buildActivity(MainActivity.class).setup();
        TestUi.until(() -> "v1".equals(CallHelper.getScreenMode(app)) && !CallHelper.getDeviceToken(app).isEmpty());
        // In this setup the stub's device token equals the device id, so the ingest's device.token
        // is compared to it.
        TestUi.until(() -> device.equals(last(cloud, "/api/v1/ingest").optJSONObject("device").optString("token")));
        assertEquals("13900001111", last(cloud, "/api/v1/ingest").optJSONArray("knocks").optJSONObject(0).optString("number"));

        ReportClient.report(app, "blacklist_add", null, 12);
        TestUi.until(() -> "blacklist_add".equals(last(cloud, "/api/v1/collect").optString("type")));
        ReportClient.enqueue(app, "13900002222", "陌生号码", "KNOCK", true);
        TestUi.until(() -> "13900002222".equals(last(cloud, "/api/v1/blocked").optString("number")));
        // The final true argument of enqueue appears on the blocked route as sms_sent.
        assertTrue(last(cloud, "/api/v1/blocked").optBoolean("sms_sent"));
    }

    @Test
    public void feedbackIsPostedAndConfirmed() {
        CloudStubServer cloud = TestCloud.use(app);
        WebUiActivity web = Robolectric.buildActivity(WebUiActivity.class).setup().get();
        // The page exposes its bridge to JavaScript under the name "LanrodorBridge"; the test
        // calls it directly instead of through a script.
        WebUiBridge bridge = (WebUiBridge) shadowOf(web.webView).getJavascriptInterface("LanrodorBridge");
        // An empty argument opens a dialog for the text; idling the looper lets the dialog show
        // before it is read.
        bridge.feedback("");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TestUi.input(dialog.getWindow().getDecorView()).setText("来电卡片很好用");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUi.until(() -> "已提交，谢谢".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("来电卡片很好用", last(cloud, "/api/v1/feedback").optString("content"));
    }

    @Test
    public void blankApiBaseSendsNothing() {
        CloudStubServer cloud = TestCloud.use(app);
        // A baseline count is taken so the final comparison ignores any traffic the stub got
        // before this test.
        int before = cloud.received("/api/v1/blocked").size() + cloud.received("/api/v1/policy").size();
        CallHelper.setApiBase(app, "");
        // With a device token stored, the hub has something to send, so unchanged counts at the
        // end can only come from the blank base.
        CallHelper.getLanrodorPrefs(app).edit().putString("device_token", "device-x").apply();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).get();
        MainActivity.deferredInit(hub);
        ReportClient.enqueue(app, "13900003333", "陌生号码", "BLOCK", false);
        ReportClient.report(app, "whitelist_add", null, 12);
        // The flag is reset so the next assert sees only what this reportEvent call set.
        LanrodorApi.cloudWarned.set(false);
        ReportClient.reportEvent(app, "register", "");
        assertTrue(LanrodorApi.cloudWarned.get());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After idling, no policy request is still marked as running.
        assertFalse(hub.policyInFlight);
        assertEquals(before, cloud.received("/api/v1/blocked").size() + cloud.received("/api/v1/policy").size());
    }
}
