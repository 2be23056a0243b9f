/*
 * Covers routing from the launcher and the home hub's controls. The first test walks the account
 * states stored in SharedPreferences (no account, logged out, not onboarded, ready) and checks
 * which activity MainActivity starts for each. The second test clicks each hub control and checks
 * its result: permission request codes, role request codes, toasts, prefs and started activities.
 * launched() reads and removes the next started activity, so each check sees only the intent from
 * its own click.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.EditText;

import app.callguard.CallHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J1 routing from the launcher and J5 the home hub's entries. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent launched(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void launcherRoutesEachAccountState() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        // With no account, the hub hands off to AuthFlowActivity without a "mode" extra and
        // finishes itself.
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent next = launched(first);
        assertEquals(AuthFlowActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("mode"));
        assertTrue(first.isFinishing());

        TestAccount.register();
        // Removing the login timestamp makes a registered account count as logged out.
        app.getSharedPreferences("lanrodor_identity", Context.MODE_PRIVATE).edit().remove("rn_login_at").apply();
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertEquals(LoginActivity.class.getName(), launched(loggedOut).getComponent().getClassName());

        // Any stored timestamp, even 1, counts as logged in, so routing moves on to onboarding.
        app.getSharedPreferences("lanrodor_identity", Context.MODE_PRIVATE).edit().putLong("rn_login_at", 1L).apply();
        MainActivity notOnboarded = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertEquals(OnboardingActivity.class.getName(), launched(notOnboarded).getComponent().getClassName());

        // The onboarding flag lives in the "lanrodor" prefs file, not in "lanrodor_identity".
        app.getSharedPreferences("lanrodor", Context.MODE_PRIVATE).edit().putBoolean("onboarded_v1", true).apply();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertFalse(hub.isFinishing());
        // The guard service starts after setup returns, so the test polls for it before reading
        // it.
        TestUi.until(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(GuardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void hubEntriesDoTheirActions() {
        TestAccount.registerAndOnboard();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Removes any intent started during setup, so the checks below read only intents started
        // by clicks.
        launched(hub);

        TestUi.click(hub, "授予通话权限");
        assertEquals(MainActivity.REQ_PERM, shadowOf(hub).getLastRequestedPermission().requestCode);
        TestUi.click(hub, "麦克风权限");
        assertEquals(MainActivity.REQ_MIC, shadowOf(hub).getLastRequestedPermission().requestCode);
        TestUi.click(hub, "试听提示语");
        assertEquals("正在播放提示语", ShadowToast.getTextOfLatestToast());
        TestUi.click(hub, "测试开关：忽略通讯录");
        assertTrue(CallHelper.getLanrodorPrefs(hub).getBoolean("test_ignore_contacts", false));

        shadowOf(app).grantPermissions("android.permission.READ_CALL_LOG");
        // Type 1 in this row shows up in the diagnostic text as "类型=1" after the number.
        FakeProvider.answer(CallLog.AUTHORITY, new Object[]{"number", "type", "date", "duration"},
                new Object[]{"13900001111", 1, 1700000000000L, 42});
        TestUi.click(hub, "通话记录诊断");
        assertTrue(hub.diagText.getText().toString().startsWith("13900001111 类型=1"));

        RoleManager rm = hub.getSystemService(RoleManager.class);
        // Both roles are made available, so each request button builds a role request and starts
        // it for a result.
        shadowOf(rm).addAvailableRole(RoleManager.ROLE_DIALER);
        shadowOf(rm).addAvailableRole(RoleManager.ROLE_CALL_SCREENING);
        TestUi.click(hub, "设为默认电话应用");
        assertEquals(MainActivity.REQ_DIALER, shadowOf(hub).getNextStartedActivityForResult().requestCode);
        TestUi.click(hub, "设为来电筛查应用");
        assertEquals(MainActivity.REQ_SCREENING, shadowOf(hub).getNextStartedActivityForResult().requestCode);

        // Each pair is a button label and the activity it opens; the label is also the failure
        // message.
        String[][] opens = {{"留言中心", "MessageCenterActivity"}, {"垃圾短信箱", "SmsBoxActivity"}, {"名单管理", "ListManagerActivity"},
                {"紧急求助", "SosActivity"}, {"设置", "SettingsActivity"}, {"打开装配页", "CarrierSetupActivity"},
                {"打开网页版界面", "WebUiActivity"}};
        for (String[] o : opens) {
            TestUi.click(hub, o[0]);
            assertEquals(o[0], "com.lanrodor.app." + o[1], launched(hub).getComponent().getClassName());
        }

        // The number field is found by its text, which starts as the registered phone.
        EditText own = (EditText) TestUi.find(hub.getWindow().getDecorView(), TestAccount.PHONE);
        // The surrounding spaces are trimmed before the number is saved.
        own.setText(" 13911112222 ");
        TestUi.click(hub, "保存本机号码");
        assertEquals("13911112222", CallHelper.getUserNumber(hub));
        assertEquals("已保存，正在向云端注册…", ShadowToast.getTextOfLatestToast());
    }
}
