/*
 * Drives SettingsActivity under Robolectric by clicking rows through their visible labels with
 * TestUi, then checks what each row saved through CallHelper, the activity's title view, the SMS
 * and activity shadows, and toasts. Each part reopens the activity with open() so the new screen
 * starts from the settings saved so far. The USSD rows are answered by ShadowUssdTelephonyManager,
 * which @Config installs, so the test fills its REPLIES map before clicking those rows and then
 * advances the main looper so the posted replies arrive.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import app.callguard.CallHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import rikka.shizuku.Shizuku;

/** J19: each settings row's action. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUssdTelephonyManager.class)
public class SettingsTest {
    /**
     * The Robolectric application, through which the test reads every saved setting and
     * system-service shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the full create, start and resume sequence, so the rows exist and are clickable
     * when this returns.
     */
    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void numberCloudSmsAndRepeatRows() {
        SettingsActivity s = open();
        TestUi.click(s, "编辑本机号码");
        // The number row opens a dialog instead of editing in place, so the field is found inside
        // the latest dialog's view tree.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TestUi.input(d.getWindow().getDecorView()).setText("13911112222");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the OK button run before the saved number is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13911112222", CallHelper.getUserNumber(app));

        // A fresh activity, so the test-SMS row picks up the number saved above as its
        // destination.
        s = open();
        TestUi.click(s, "发一条测试短信（发到本机号码）");
        assertEquals("13911112222", shadowOf(app.getSystemService(SmsManager.class)).getLastSentTextMessageParams().getDestinationAddress());
        shadowOf(app).grantPermissions("android.permission.SEND_SMS");
        TestUi.click(s, "关闭短信提醒");
        // The default passed is true, so this only passes if the click wrote an explicit false.
        assertFalse(CallHelper.getLanrodorPrefs(app).getBoolean("sms_fallback_on", true));

        s = open();
        EditText url = findCloudInput(s);
        // A scheme other than http or https is rejected, and the error goes to the title view
        // instead of the saved base.
        url.setText("ftp://example");
        TestUi.click(s, "保存云端地址");
        assertEquals("❌ 地址要以 http:// 或 https:// 开头", s.titleView.getText().toString());
        url.setText("http://127.0.0.1:8088/");
        TestUi.click(s, "保存云端地址");
        assertEquals("http://127.0.0.1:8088", CallHelper.getApiBase(app));
        assertTrue(s.titleView.getText().toString().startsWith("✅ 已保存并回读："));

        TestUi.click(s, "4 次");
        assertEquals(4, CallHelper.getRepeatRing(app));
    }

    /**
     * The cloud address field has no text to search for, so it is taken as the first EditText in
     * the same parent group as the save control.
     */
    private static EditText findCloudInput(SettingsActivity s) {
        android.view.View save = TestUi.find(s.getWindow().getDecorView(), "保存云端地址");
        android.view.ViewGroup group = (android.view.ViewGroup) save.getParent();
        return TestUi.input(group);
    }

    @Test
    public void toneNotificationGatewayRecordingAndUssdRows() {
        // A live Binder in Shizuku's static binder field makes Shizuku report itself as running,
        // which the status line is expected to show.
        ReflectionHelpers.setStaticField(Shizuku.class, "binder", new Binder());
        SettingsActivity s = open();
        assertNotNull(TestUi.textStarting(s.getWindow().getDecorView(), "Shizuku：装=否 · 运行=是"));

        TestUi.click(s, "选择铃声");
        Intent picker = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Hands the picker's result back as RESULT_OK with a chosen URI, which the activity must
        // store under sms_tone_uri.
        shadowOf(s).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), CallHelper.getLanrodorPrefs(app).getString("sms_tone_uri", ""));

        TestUi.click(s, "申请通知权限（安卓 13+ 首次需弹窗授权）");
        assertEquals(8801, shadowOf(s).getLastRequestedPermission().requestCode);
        // The same request code 8801 is passed back, and 0 is PackageManager.PERMISSION_GRANTED.
        s.onRequestPermissionsResult(8801, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{0});
        assertEquals("通知权限已就绪", ShadowToast.getTextOfLatestToast());

        // Reads the current gateway flag first, so the test clicks whichever label is showing and
        // passes from either starting value.
        boolean gateway = CallHelper.getLanrodorPrefs(app).getBoolean("gateway_mode", false);
        TestUi.click(s, gateway ? "关掉网关代接（改为直接拒接）" : "开启网关代接");
        assertEquals(!gateway, CallHelper.getLanrodorPrefs(app).getBoolean("gateway_mode", false));

        s = open();
        // REPLIES is static and outlives single tests, so it is cleared before only *#67# is given
        // an answer.
        ShadowUssdTelephonyManager.REPLIES.clear();
        ShadowUssdTelephonyManager.REPLIES.put("*#67#", "遇忙转移 未激活");
        TestUi.click(s, "开始自检（只读查询）");
        // The shadow posts each reply to a handler, so virtual time has to move before the probe
        // result is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(CallHelper.getLanrodorPrefs(app).getString("ussd_probe", "").contains("遇忙转移 未激活"));
        TestUi.click(s, "呼转状态体检（5 项只读查询）");
        // With only one code answered, the other four of the five queries get the failure
        // callback, and the summary is expected to count them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(CallHelper.getLanrodorPrefs(app).getString("ussd_probe", "").startsWith("⚠️ 有 4 项没回应："));
    }
}
