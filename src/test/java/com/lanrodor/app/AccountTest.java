/*
 * Robolectric tests for the account flow. The first test drives AuthFlowActivity through the
 * phone, otp, realname, perm and done steps. At each step it checks the toast for every refused
 * input, then checks what is stored in the "lanrodor_identity" preferences. The second test starts
 * from a registered account and logs out through the bridge's confirmation dialog. It then logs
 * back in via LoginActivity, which opens the flow in "login" mode, and finally de-registers and
 * checks that the flow restarts at the phone step.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.callguard.CallHelper;
import app.callguard.WebUiBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 registration step by step with its refusals, J3 log in, log out and de-register. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The preferences where the flow writes the rn_* keys checked below.
     */
    private SharedPreferences identity() {
        return app.getSharedPreferences("lanrodor_identity", Context.MODE_PRIVATE);
    }

    /**
     * Writes one character into each of the first six OTP boxes. A code shorter than six
     * characters throws StringIndexOutOfBoundsException.
     */
    private static void enterCode(AuthFlowActivity a, String code) {
        for (int i = 0; i < 6; i++) a.otpBoxes.get(i).setText(String.valueOf(code.charAt(i)));
    }

    @Test
    public void registrationRefusesEachBadInputThenStoresTheIdentity() {
        TestCloud.use(app);
        AuthFlowActivity a = Robolectric.buildActivity(AuthFlowActivity.class).setup().get();
        a.phoneInput.setText("+86 138-0013-8000");
        TestUi.click(a, "下一步");
        // Going on before the agreement box is ticked must be refused with this toast.
        assertEquals("请先阅读并勾选《用户协议》与《隐私政策》", ShadowToast.getTextOfLatestToast());
        TestUi.click(a, "  我已阅读并同意《用户协议》与《隐私政策》");
        TestUi.click(a, "下一步");
        assertEquals("otp", a.currentStep);
        assertEquals(TestAccount.PHONE, CallHelper.getUserNumber(a));

        String code = a.testCode;
        // Picks a code that surely differs from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        enterCode(a, code.equals("000000") ? "111111" : "000000");
        TestUi.click(a, "下一步");
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // Moves the send time back by 300001 ms, just over five minutes. The otherwise correct
        // code must then be refused as expired.
        a.otpSentAt -= 300001;
        enterCode(a, code);
        TestUi.click(a, "下一步");
        assertEquals("验证码已过期，请重新获取", ShadowToast.getTextOfLatestToast());
        // Resending issues a new testCode, so the code is read again from a.testCode rather than
        // reused.
        TestUi.click(a, "重新发送");
        enterCode(a, a.testCode);
        TestUi.click(a, "下一步");
        assertEquals("realname", a.currentStep);

        String id = TestAccount.validId();
        a.realNameInput.setText(TestAccount.NAME);
        // Changes only the 18th character, the check digit, to a different digit ('0' becomes '1',
        // anything else becomes '0'). The checksum then fails while the rest of the number stays
        // valid.
        a.idNumberInput.setText(id.substring(0, 17) + (id.charAt(17) == '0' ? '1' : '0'));
        TestUi.click(a, "下一步");
        assertEquals("身份证号校验位不对，请逐位核对后重填", ShadowToast.getTextOfLatestToast());
        a.idNumberInput.setText(id);
        TestUi.click(a, "下一步");
        assertEquals("perm", a.currentStep);
        assertTrue(identity().getBoolean("rn_registered", false));
        assertEquals(TestAccount.PHONE, identity().getString("rn_phone", ""));
        // The mask is expected to be "110", then eleven stars, then the characters from index 14
        // on, which are the last four of an 18-character id.
        assertEquals("110" + "*".repeat(11) + id.substring(14), identity().getString("rn_id_mask", ""));
        // The stored encrypted form must not contain the id in plain text.
        assertFalse(identity().getString("rn_id_enc", "").contains(id));
        assertTrue(CallHelper.isIdentityRegistered(a));

        // Going back from perm returns to realname. The two following clicks then pass realname
        // and perm again to reach done.
        TestUi.click(a, "返回");
        assertEquals("realname", a.currentStep);
        TestUi.click(a, "下一步");
        TestUi.click(a, "下一步");
        assertEquals("done", a.currentStep);
        TestUi.click(a, "下一步");
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginLogoutAndDeregistration() {
        TestAccount.registerAndOnboard();
        WebUiActivity web = Robolectric.buildActivity(WebUiActivity.class).setup().get();
        WebUiBridge bridge = (WebUiBridge) shadowOf(web.webView).getJavascriptInterface("LanrodorBridge");
        bridge.logout("");
        // Idling the main looper lets the confirmation dialog appear before its positive button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout removes only the login time; the registration itself stays, as the login below
        // relies on it.
        assertFalse(identity().contains("rn_login_at"));
        Intent login = shadowOf(web).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // LoginActivity immediately starts the auth flow, and the intent it starts carries mode
        // "login".
        Intent flow = shadowOf(loginActivity).getNextStartedActivity();
        assertEquals("login", flow.getStringExtra("mode"));
        AuthFlowActivity a = Robolectric.buildActivity(AuthFlowActivity.class, flow).setup().get();
        // Login mode has only the phone and OTP steps, with no realname step.
        assertEquals(java.util.Arrays.asList("phone", "otp"), a.getSteps());
        TestUi.click(a, "  我已阅读并同意《用户协议》与《隐私政策》");
        a.phoneInput.setText("13911112222");
        TestUi.click(a, "下一步");
        // A number other than the registered one is refused before any code is sent.
        assertEquals("这个手机号与本机实名信息不一致", ShadowToast.getTextOfLatestToast());
        a.phoneInput.setText(TestAccount.PHONE);
        TestUi.click(a, "下一步");
        enterCode(a, a.testCode);
        TestUi.click(a, "下一步");
        assertTrue(identity().getLong("rn_login_at", 0) > 0);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Reuses the login intent for a second flow, to reach the de-registration action.
        AuthFlowActivity again = Robolectric.buildActivity(AuthFlowActivity.class, flow).setup().get();
        TestUi.click(again, "  我已阅读并同意《用户协议》与《隐私政策》");
        TestUi.click(again, "注销实名");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CallHelper.isIdentityRegistered(again));
        assertFalse(identity().contains("rn_phone"));
        // After de-registration the flow returns to the phone step, offers "注册", and no longer
        // holds the old user number.
        assertEquals("phone", again.currentStep);
        assertNotNull(TestUi.find(again.getWindow().getDecorView(), "注册"));
        assertNotEquals(TestAccount.PHONE, CallHelper.getUserNumber(again));
        TestUi.click(again, "  我已阅读并同意《用户协议》与《隐私政策》");
        again.phoneInput.setText(TestAccount.PHONE);
        TestUi.click(again, "下一步");
        assertEquals("otp", again.currentStep);
    }
}
