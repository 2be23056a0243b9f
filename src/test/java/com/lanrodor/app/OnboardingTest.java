/*
 * Steps OnboardingActivity through its screens with TestUi.click in the order the screens appear.
 * It checks the request codes of the permission request and the two role requests. It checks that
 * onboarded_v1 and setup_at are written only at the finish step, and that the final button opens
 * MainActivity. A second test takes the skip button straight to the hub.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: the onboarding wizard's screens, requests and finish. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the "lanrodor" prefs file, where onboarding stores its flag and setup time.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("lanrodor", Context.MODE_PRIVATE);
    }

    @Test
    public void wizardRequestsPermissionsAndRolesThenFinishes() {
        OnboardingActivity a = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // Each click moves to the next screen; a later label can only be found once its screen is
        // shown.
        TestUi.click(a, "下一步");
        TestUi.click(a, "已确认，下一步 →");
        assertTrue(TestUi.find(a.getWindow().getDecorView(), "留言提示语（统一固定）") != null);

        // The roles are made available before the role buttons are clicked, so each one starts a
        // request for a result.
        RoleManager rm = a.getSystemService(RoleManager.class);
        shadowOf(rm).addAvailableRole(RoleManager.ROLE_DIALER);
        shadowOf(rm).addAvailableRole(RoleManager.ROLE_CALL_SCREENING);
        TestUi.click(a, "下一步 →");
        TestUi.click(a, "继续 →");
        TestUi.click(a, "① 申请权限（录音 / 通讯录 / 通话记录 / 拨号）");
        // The three requests use codes 2001, 2002 and 2003 in step order.
        assertEquals(2001, shadowOf(a).getLastRequestedPermission().requestCode);
        TestUi.click(a, "② 【必做】申请「默认电话应用」");
        assertEquals(2002, shadowOf(a).getNextStartedActivityForResult().requestCode);
        TestUi.click(a, "③ 申请「来电筛查」角色");
        assertEquals(2003, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // None of the request steps marks onboarding as done; only the finish button does.
        assertFalse(prefs().getBoolean("onboarded_v1", false));
        TestUi.click(a, "④ 全部好了 → 完成设置");
        assertTrue(prefs().getBoolean("onboarded_v1", false));
        assertTrue(prefs().getLong("setup_at", 0) > 0);
        TestUi.click(a, "进入拦截宝主界面");
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void alreadySetUpSkipsTheWizard() {
        OnboardingActivity a = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // Skipping also sets the onboarded flag, so the launcher will not route back here.
        TestUi.click(a, "我已经设置过，直接进入");
        assertTrue(prefs().getBoolean("onboarded_v1", false));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
