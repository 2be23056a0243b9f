/*
 * Walks AuthFlowActivity's register screens like a user: toRealName points the app at the stub
 * cloud, enters PHONE, accepts the agreement and types the activity's testCode into the six code
 * boxes. register() continues with NAME and a valid ID, and registerAndOnboard() then sets the
 * onboarded flag directly, skipping the onboarding screens.
 */
package com.lanrodor.app;

import android.content.Context;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Registers through AuthFlowActivity's register flow, as a new user does. */
final class TestAccount {
    static final String PHONE = "13800138000";
    static final String NAME = "张三";

    private TestAccount() {
    }

    /** A valid 18-digit ID: 17 digits and the check character of "10X98765432". */
    static String validId() {
        String base = "11010519491231002";
        // Each of the 17 digits is multiplied by the weight at its position.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (base.charAt(i) - '0') * w[i];
        // The weighted sum mod 11 picks the check character: a remainder of 0 gives '1' and 2
        // gives 'X'.
        return base + "10X98765432".charAt(sum % 11);
    }

    static AuthFlowActivity toRealName() {
        TestCloud.use(RuntimeEnvironment.getApplication());
        AuthFlowActivity a = Robolectric.buildActivity(AuthFlowActivity.class).setup().get();
        a.phoneInput.setText(PHONE);
        TestUi.click(a, "  我已阅读并同意《用户协议》与《隐私政策》");
        TestUi.click(a, "下一步");
        // Fills the six boxes one character each from testCode, so testCode must have at least six
        // characters.
        for (int i = 0; i < 6; i++) a.otpBoxes.get(i).setText(String.valueOf(a.testCode.charAt(i)));
        TestUi.click(a, "下一步");
        return a;
    }

    static AuthFlowActivity register() {
        AuthFlowActivity a = toRealName();
        a.realNameInput.setText(NAME);
        a.idNumberInput.setText(validId());
        TestUi.click(a, "下一步");
        TestUi.click(a, "下一步");
        return a;
    }

    static void registerAndOnboard() {
        register();
        Context ctx = RuntimeEnvironment.getApplication();
        // Writes the flag directly instead of going through the onboarding screens.
        ctx.getSharedPreferences("lanrodor", Context.MODE_PRIVATE).edit().putBoolean("onboarded_v1", true).apply();
    }

}
