/*
 * Unit-level checks of the rules the app's flows depend on. They cover which CallChannel
 * classifyIncomingCall picks for each branch and how numbers are normalized. They cover
 * Validator's checks, normalizers, patterns and masks. They also cover NumberClassifier's region
 * lookup after DataLoader has loaded the shipped data.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.callguard.CallChannel;
import app.callguard.CallRules;
import app.callguard.Decision;
import app.callguard.NumberClassifier;
import app.callguard.DataLoader;
import app.callguard.Validator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: call classification branches, input validation and masks, number regions. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fixes the fourth argument to false and the last to 3; the tests vary only the number, the
     * list flags, the recent count and the mode.
     */
    private Decision classify(String number, boolean white, boolean black, int recent, String mode) {
        return CallRules.classifyIncomingCall(app, number, white, false, mode, black, recent, 3);
    }

    @Test
    public void callClassificationBranches() {
        // An emergency number is let through even when blacklisted.
        assertEquals(CallChannel.EMERGENCY, classify("110", false, true, 0, "v2").channel);
        // Blacklisted wins over whitelisted.
        assertEquals(CallChannel.BLOCK, classify("13900001111", true, true, 0, "v2").channel);
        assertEquals(CallChannel.DIRECT, classify("13900001111", true, false, 0, "v2").channel);
        // A leading "+" before an emergency-like prefix lands in HIGH_RISK rather than EMERGENCY.
        assertEquals(CallChannel.HIGH_RISK, classify("+110123", false, false, 0, "v2").channel);
        // In mode "v1", a recent count of 2 gives URGENT and lets the call through, while a count
        // of 1 gives KNOCK.
        Decision third = classify("13900001111", false, false, 2, "v1");
        assertEquals(CallChannel.URGENT, third.channel);
        assertTrue(third.allow);
        assertEquals(CallChannel.KNOCK, classify("13900001111", false, false, 1, "v1").channel);
        // Mode "fallback" lets the call ring with no silencing or rejecting.
        Decision fallback = classify("13900001111", false, false, 0, "fallback");
        assertTrue(fallback.allow);
        assertFalse(fallback.silence || fallback.reject);
        // Spaces, hyphens and the 86 prefix are removed, with or without the plus sign.
        assertEquals("13800138000", CallRules.normalizeNumber("+86 138-0013-8000"));
        assertEquals("13800138000", CallRules.normalizeNumber("8613800138000"));
    }

    @Test
    public void validatorRulesAndMasks() {
        assertNull(Validator.validatePhone("13800138000"));
        // A number starting with 2 fails, as does one with only 10 digits; both get the same
        // message.
        assertEquals("请输入 11 位手机号", Validator.validatePhone("23800138000"));
        assertEquals("请输入 11 位手机号", Validator.validatePhone("1380013800"));
        assertEquals("13800138000", Validator.normalizePhone("+86 (138) 0013-8000"));
        // The ID number is trimmed and its final x is upper-cased.
        assertEquals("11010519491231002X", Validator.normalizeIdCard(" 11010519491231002x "));
        assertTrue(Validator.namePattern.matches("阿卜杜·热合曼"));
        assertTrue(Validator.englishNamePattern.matches("Mary Ann O'Neil"));
        assertFalse(Validator.namePattern.matches("张3"));
        // X is accepted only as the last character.
        assertFalse(Validator.idCardPattern.matches("1101051949123100X2"));
        assertEquals("", Validator.maskIdCard(" "));
        // The first character is kept and each remaining one becomes "*".
        assertEquals("张**", Validator.maskName("张三丰"));
        assertEquals("138****8000", Validator.maskPhone("13800138000"));
    }

    @Test
    public void regionsFromTheShippedData() {
        // The region data must be loaded before any lookup.
        DataLoader.instance.ensureLoaded(app);
        assertEquals("北京", NumberClassifier.lookupLocation("+86 138 0013 8000"));
        assertEquals("广东 深圳", NumberClassifier.lookupLocation("0755-12345678"));
        assertEquals("北京", NumberClassifier.lookupLocation("01012345678"));
        // A number missing from the shipped data yields an empty string, not null.
        assertEquals("", NumberClassifier.lookupLocation("13700001111"));
    }
}
