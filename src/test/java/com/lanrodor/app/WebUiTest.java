/*
 * Robolectric tests for WebUiActivity and the WebUiBridge object it exposes to the page as
 * "LanrodorBridge". Each test calls open() to build the activity, then calls bridge methods
 * directly, as the page's JavaScript would. It then checks the app's lists and prefs, toasts,
 * dialogs, started intents and the JavaScript sent to the WebView. Dialog helpers act on the most
 * recent AlertDialog and idle the main looper, so work posted by a click has run before the
 * asserts. The crash test swaps the default uncaught-exception handler before open(), so the
 * activity's handler wraps the test's.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.widget.EditText;

import app.callguard.CallHelper;
import app.callguard.CallRules;
import app.callguard.LogItem;
import app.callguard.WebTodayRedirect;
import app.callguard.WebUiBridge;

import com.lanrodor.stub.CloudStubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J22 the Web UI and its bridge, J24 regions in the snapshot, J25 the crash report. */
@RunWith(RobolectricTestRunner.class)
public class WebUiTest {
    /**
     * The application context that the CallHelper and CallRules calls read and write, so bridge
     * effects show up in the same prefs and lists.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private WebUiActivity web;
    private WebUiBridge bridge;

    private void open() {
        web = Robolectric.buildActivity(WebUiActivity.class).setup().get();
        // Taken from the shadow WebView's registered interfaces, so the test holds the same object
        // the page would call.
        bridge = (WebUiBridge) shadowOf(web.webView).getJavascriptInterface("LanrodorBridge");
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as handlers posted by dialog clicks or
        // bridge calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Fills the dialog's text field, located by TestUi.input in its decor view, then clicks the
     * given button and idles so the button's handler has finished.
     */
    private static void answer(String text, int button) {
        AlertDialog d = dialog();
        TestUi.input(d.getWindow().getDecorView()).setText(text);
        d.getButton(button).performClick();
        idle();
    }

    private String started() {
        // Each call takes the next intent from the shadow's queue of started activities, so
        // repeated calls see the intents in launch order.
        return shadowOf(web).getNextStartedActivity().getComponent().getClassName();
    }

    private JSONObject injected() throws Exception {
        String js = shadowOf(web.webView).getLastEvaluatedJavascript();
        // Expects the last script to hold applyData( followed by a JavaScript string literal and a
        // closing parenthesis; 10 is the length of "applyData(". For applyData("{\"a\":1}") the
        // literal is "{\"a\":1}". Wrapping it in brackets lets JSONArray unescape it, and
        // getString(0) gives {"a":1} to parse. lastIndexOf keeps parentheses inside the literal
        // from ending the cut early.
        String literal = js.substring(js.indexOf("applyData(") + 10, js.lastIndexOf(')'));
        return new JSONObject(new JSONArray("[" + literal + "]").getString(0));
    }

    @Test
    public void pageGetsTheSnapshotWithRegionsAndBackReturnsToToday() throws Exception {
        CallHelper.addToWhitelist(app, "01012345678");
        CallHelper.appendKnockLog(app, new LogItem(System.currentTimeMillis(), "13800138000", "KNOCK", "我是快递", false));
        open();
        assertEquals("file:///android_asset/webui.html", shadowOf(web.webView).getLastLoadedUrl());
        // The shadow WebView does not load the asset, so page-finished is fired by hand; the
        // snapshot script may arrive later, hence the wait that follows.
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, "file:///android_asset/webui.html");
        TestUi.until(() -> String.valueOf(shadowOf(web.webView).getLastEvaluatedJavascript()).contains("applyData("));
        JSONObject snap = injected();
        // Regions and the number type are filled in by the app's lookup for the seeded numbers,
        // not stored with them.
        assertEquals("北京", snap.getJSONObject("lists").getJSONArray("white").getJSONObject(0).getString("region"));
        JSONObject call = snap.getJSONArray("calls").getJSONObject(0);
        assertEquals("北京", call.getString("region"));
        assertEquals("手机", call.getString("type"));
        assertEquals("v2.1.0-full", snap.getJSONObject("settings").getString("version"));

        // Back asks the page for its current page name; WebTodayRedirect gets that value
        // JSON-encoded, hence the quoted strings below. Any page other than today is sent to
        // goto('today') and the activity stays; on today the activity finishes.
        web.onBackPressed();
        assertTrue(shadowOf(web.webView).getLastEvaluatedJavascript().contains("window.Lanrodor.page"));
        new WebTodayRedirect(web).onReceiveValue("\"calls\"");
        assertEquals("goto('today')", shadowOf(web.webView).getLastEvaluatedJavascript());
        assertFalse(web.isFinishing());
        new WebTodayRedirect(web).onReceiveValue("\"today\"");
        assertTrue(web.isFinishing());
    }

    @Test
    public void numberAndSettingMethodsChangeListsAndPrefs() {
        open();
        bridge.whitelist("13900001111");
        assertTrue(CallHelper.isWhitelisted(app, "13900001111"));
        // moveList and unlist take "number:list", where list is black or white; moving removes the
        // number from the other list, as the asserts show.
        bridge.moveList("13900001111:black");
        assertTrue(CallRules.isBlacklisted(app, "13900001111"));
        assertFalse(CallHelper.isWhitelisted(app, "13900001111"));
        bridge.unlist("13900001111:black");
        assertFalse(CallRules.isBlacklisted(app, "13900001111"));
        bridge.blacklist("13900002222");
        assertEquals("已拉黑：永远拒接，不再发短信", ShadowToast.getTextOfLatestToast());
        bridge.moveList("13900002222:white");
        assertTrue(CallHelper.isWhitelisted(app, "13900002222"));
        bridge.unlist("13900002222:white");
        assertFalse(CallHelper.isWhitelisted(app, "13900002222"));

        bridge.call("13900003333");
        assertEquals("tel:13900003333", shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().get(0).address.toString());
        bridge.resend("13900004444");
        assertEquals("13900004444", shadowOf(app.getSystemService(android.telephony.SmsManager.class)).getLastSentTextMessageParams().getDestinationAddress());

        // An input of 7 is stored as 4, and cycling from 4 gives 2, so the count stays within the
        // 2/3/4 range named in the toast checked later.
        bridge.setRepeatRing("7");
        assertEquals(4, CallHelper.getRepeatRing(app));
        bridge.cycleRepeatRing("");
        assertEquals(2, CallHelper.getRepeatRing(app));
        bridge.setTheme("slate");
        assertEquals("slate", CallHelper.getLanrodorPrefs(app).getString("ui_theme", ""));
        // An unsupported theme name leaves the stored theme as it was.
        bridge.setTheme("pink");
        assertEquals("slate", CallHelper.getLanrodorPrefs(app).getString("ui_theme", ""));
        assertEquals("0|0", bridge.smsStats(""));
        assertEquals("1", bridge.smsSupported(""));
        bridge.identity("");
        assertEquals("未实名", ShadowToast.getTextOfLatestToast());
        bridge.about("");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("2.1.0-full"));
    }

    @Test
    public void dialogsAndScreensOpenFromTheBridge() {
        open();
        bridge.addNumber("");
        // Input that is not a phone number adds nothing and shows the format toast. Dashes are
        // stripped, as "139-0000-5555" shows, and the neutral button adds to the blacklist
        // instead.
        answer("abc", AlertDialog.BUTTON_POSITIVE);
        assertTrue(CallHelper.getWhitelist(app).isEmpty());
        assertEquals("\u274C \u53F7\u7801\u683C\u5F0F\u4E0D\u5BF9\uFF0C\u8BF7\u91CD\u65B0\u8F93\u5165", ShadowToast.getTextOfLatestToast());
        bridge.addNumber("");
        answer("139-0000-5555", AlertDialog.BUTTON_POSITIVE);
        assertTrue(CallHelper.isWhitelisted(app, "13900005555"));
        bridge.addNumber("");
        answer("13900006666", AlertDialog.BUTTON_NEUTRAL);
        assertTrue(CallRules.isBlacklisted(app, "13900006666"));
        bridge.editOwnNumber("");
        answer("13911112222", AlertDialog.BUTTON_POSITIVE);
        assertEquals("13911112222", CallHelper.getUserNumber(app));
        bridge.editCloud("");
        answer("http://127.0.0.1:8088/", AlertDialog.BUTTON_POSITIVE);
        // The trailing slash of the entered address is dropped before it is saved as the API base.
        assertEquals("http://127.0.0.1:8088", CallHelper.getApiBase(app));
        bridge.openDialer("");
        answer("10086", AlertDialog.BUTTON_POSITIVE);
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(DialerActivity.class.getName(), dial.getComponent().getClassName());
        assertEquals("tel:10086", dial.getData().toString());

        CallHelper.appendKnockLog(app, new LogItem(1L, "13900007777", "KNOCK", "留言", false));
        bridge.clearRecords("");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(CallHelper.loadKnockLog(app).isEmpty());

        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS");
        // The fake provider answers the contacts query with one row; the wait is needed because
        // the import dialog appears only after the query completes.
        FakeProvider.answer(ContactsContract.AUTHORITY, new Object[]{"data1", "display_name"}, new Object[]{"13900008888", "李四"});
        bridge.importContacts("");
        TestUi.until(() -> dialog() != null && dialog().isShowing() && "导入".contentEquals(dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(CallHelper.isWhitelisted(app, "13900008888"));
        bridge.importSim("");
        TestUi.until(() -> "没有检测到 SIM 卡".equals(ShadowToast.getTextOfLatestToast()));

        // Pairs of bridge method name and the activity it should start; each is called by
        // reflection with an empty argument, as the page passes.
        String[][] screens = {{"carrierSetup", "CarrierSetupActivity"}, {"openCenter", "MessageCenterActivity"},
                {"openSos", "SosActivity"}, {"smsBox", "SmsBoxActivity"}};
        for (String[] s : screens) {
            try {
                WebUiBridge.class.getMethod(s[0], String.class).invoke(bridge, "");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            assertEquals(s[0], "com.lanrodor.app." + s[1], started());
        }
        bridge.battery("");
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(web).getNextStartedActivity().getAction());
        bridge.pickTone("");
        assertEquals(8806, shadowOf(web).getNextStartedActivityForResult().requestCode);
        bridge.guardFix("perm");
        assertEquals(8805, shadowOf(web).getLastRequestedPermission().requestCode);
        bridge.guardFix("ring");
        assertEquals("点右侧「改」可在 2/3/4 次之间切换", ShadowToast.getTextOfLatestToast());
        // The call-screening role is made available before guardFix("role"), which then starts a
        // request that carries code 8804.
        shadowOf(web.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_CALL_SCREENING);
        bridge.guardFix("role");
        assertEquals(8804, shadowOf(web).getNextStartedActivityForResult().requestCode);
        bridge.guardFix("battery");
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(web).getNextStartedActivity().getAction());
    }

    @Test
    public void crashIsReportedAndHandedOn() {
        CloudStubServer cloud = TestCloud.use(app);
        CallHelper.getLanrodorPrefs(app).edit().putString("device_token", "device-crash").apply();
        Throwable[] handed = new Throwable[1];
        // The test's handler is set before open() and the static flag is cleared, so open()
        // installs the activity's handler over it. That handler must pass the same throwable on,
        // and post a crash event to the stub's collect route with extra "RuntimeException: boom @
        // …".
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
        WebUiActivity.uncaughtHandlerInstalled = false;
        open();
        RuntimeException boom = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertSame(boom, handed[0]);
        TestUi.until(() -> cloud.received("/api/v1/collect").stream().anyMatch(j -> "crash".equals(j.optString("type"))
                && j.optString("extra").startsWith("RuntimeException: boom @ ")));
        assertNotNull(cloud);
    }
}
