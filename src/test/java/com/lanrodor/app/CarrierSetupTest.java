/*
 * Drives CarrierSetupActivity against ShadowUssdTelephonyManager. In that shadow, the static
 * REPLIES map gives the carrier's answer for each USSD code, and the SENT list records the codes
 * the page dials, in order. Each test starts with both cleared and a page built for a non-empty
 * SIM operator, so the carrier profile (hotline button, 10086 targets) is present. waitFor
 * advances virtual time on the main looper so that delayed USSD steps finish before the assertions
 * read SENT, the log box and toasts.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import app.callguard.CallHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J20: busy forwarding set over USSD and checked, the five-query report, cancel all, hotline and activation SMS. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUssdTelephonyManager.class)
public class CarrierSetupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CarrierSetupActivity page;

    @Before
    public void open() {
        // REPLIES and SENT are static and outlive a single test, so without this one test's codes
        // would leak into another test's SENT equality checks.
        ShadowUssdTelephonyManager.REPLIES.clear();
        ShadowUssdTelephonyManager.SENT.clear();
        // The operator must be set before the page is built, because the hotline button's presence
        // is decided during setup, as the first test shows.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
        page = Robolectric.buildActivity(CarrierSetupActivity.class).setup().get();
    }

    /**
     * Runs every main-looper task that falls due within ms of virtual time, so the page's delayed
     * requests and checks execute without real sleeping.
     */
    private static void waitFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void withoutACarrierProfileThereIsNoHotlineButton() {
        // Only the page built next sees the empty operator; the page from open() keeps its
        // profile, so the two asserts compare both states side by side.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("");
        CarrierSetupActivity bare = Robolectric.buildActivity(CarrierSetupActivity.class).setup().get();
        assertNull(TestUi.find(bare.getWindow().getDecorView(), "拨打客服热线"));
        assertNotNull(TestUi.find(page.getWindow().getDecorView(), "拨打客服热线"));
    }

    @Test
    public void busyForwardingIsSetAndCheckedWithTheCarrier() {
        // "abc" fails the digits-only, 5–20 length rule, so the page logs the error and dials
        // nothing, which leaves SENT empty.
        page.targetInput.setText("abc");
        TestUi.click(page, "设置遇忙转移");
        assertTrue(page.logBox.getText().toString().contains("目标号不合法：请只填数字（5~20 位）"));
        assertTrue(ShadowUssdTelephonyManager.SENT.isEmpty());

        // The set code **67*<target># and the check code *#67# are both primed, so each request
        // gets a carrier reply.
        ShadowUssdTelephonyManager.REPLIES.put("**67*12599#", "遇忙转移 登记成功");
        ShadowUssdTelephonyManager.REPLIES.put("*#67#", "遇忙转移 已激活 转至 12599");
        page.targetInput.setText("12599");
        TestUi.click(page, "设置遇忙转移");
        // The target is saved to prefs at click time, before any USSD reply has arrived.
        assertEquals("12599", CallHelper.getLanrodorPrefs(app).getString("forward_target", ""));
        // Two seconds of virtual time let the set request and the follow-up check both run; the
        // SENT order proves the check comes after the set.
        waitFor(2000);
        assertEquals(java.util.Arrays.asList("**67*12599#", "*#67#"), ShadowUssdTelephonyManager.SENT);
        assertTrue(page.logBox.getText().toString().contains("✅ 设置成功："));
        assertEquals("已设置遇忙转移", ShadowToast.getTextOfLatestToast());
        assertEquals("遇忙转移目标：12599（已保存）", page.statusLine.getText().toString());
    }

    @Test
    public void fiveQueryReportCancelHotlineAndActivationSms() {
        // These five query codes are primed; the report is expected to send exactly five requests.
        ShadowUssdTelephonyManager.REPLIES.put("*#21#", "无条件转移 未激活");
        ShadowUssdTelephonyManager.REPLIES.put("*#61#", "无应答转移 未激活");
        ShadowUssdTelephonyManager.REPLIES.put("*#62#", "无法接通转移 未激活");
        ShadowUssdTelephonyManager.REPLIES.put("*#67#", "遇忙转移 已激活 转至 +8613800138000");
        ShadowUssdTelephonyManager.REPLIES.put("*#43#", "呼叫等待 已激活");
        CallHelper.getLanrodorPrefs(app).edit().putString("forward_target", "13800138000").apply();
        TestUi.click(page, "回查转移状态");
        // Thirty seconds of virtual time are enough for all five queries to be sent and answered
        // before the count is checked.
        waitFor(30000);
        assertEquals(5, ShadowUssdTelephonyManager.SENT.size());
        String report = page.logBox.getText().toString();
        assertTrue(report, report.startsWith("回查时间："));
        assertTrue(report, report.contains("【遇忙转移】*#67# → 遇忙转移 已激活 转至 +8613800138000"));
        // The query report shows no toast. ShadowToast starts empty in each test, so null means
        // nothing was toasted here.
        assertNull(ShadowToast.getTextOfLatestToast());

        ShadowUssdTelephonyManager.REPLIES.put("##002#", "全部呼叫转移已取消");
        TestUi.click(page, "取消全部呼转");
        waitFor(100);
        // The log line joins the page's own text with the carrier's reply primed for ##002#.
        assertTrue(page.logBox.getText().toString().contains("✅ 已取消：已请求清空全部呼转：全部呼叫转移已取消"));

        TestUi.click(page, "拨打客服热线");
        // The hotline number comes from the carrier profile chosen by the operator set in open().
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals("tel:10086", dial.getData().toString());

        page.smsInput.setText("KTLDGJ");
        TestUi.click(page, "发开通短信到 10086");
        SmsManager sms = app.getSystemService(SmsManager.class);
        // The activation SMS goes to the same 10086 number, with the body exactly as typed.
        assertEquals("10086", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("KTLDGJ", shadowOf(sms).getLastSentTextMessageParams().getText());
        TestUi.click(page, "返回");
        assertTrue(page.isFinishing());
    }
}
