/*
 * Feeds texts to SmsReceiver.onReceive and checks where they are filed: fraud always goes to
 * sms_spam with alert notification 7101, marketing text goes to sms_review or sms_spam depending
 * on the sms_strength setting, and whitelisted senders are not filed at all. Each receive also
 * purges expired records from the spam box.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;


import app.callguard.SmsItem;
import app.callguard.SmsRecords;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: incoming SMS classified by strictness into sms_spam / sms_review, with the fraud alert. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void receive(String sender, String body) {
        new SmsReceiver().onReceive(app, TestSms.received(sender, body));
    }

    /**
     * Writes the strength straight into the preferences, so the next receive uses it without going
     * through the UI.
     */
    private void strength(String s) {
        app.getSharedPreferences("lanrodor", Context.MODE_PRIVATE).edit().putString("sms_strength", s).apply();
    }

    @Test
    public void fraudTextIsBoxedAsFraudWithAnAlert() {
        receive("+8613800138000", "您涉嫌洗钱，请立即转账到安全账户配合调查");
        List spam = SmsRecords.loadRecords(app, "sms_spam");
        assertEquals(1, spam.size());
        SmsItem item = (SmsItem) spam.get(0);
        assertEquals("FRAUD", item.cate);
        // The sender is stored as received, with its +, unlike the whitelist's bare digits.
        assertEquals("+8613800138000", item.sender);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(nm).getNotification(7101));
        // One fraud word plus a bare domain is fraud too.
        receive("+8613900002222", "您的账户冻结，详情见 kf88.top");
        assertEquals(2, SmsRecords.loadRecords(app, "sms_spam").size());
        assertTrue(SmsRecords.loadRecords(app, "sms_review").isEmpty());
    }

    @Test
    public void marketingTextFollowsTheStrictness() {
        String ad = "本店优惠大促销，到店有礼";
        // The same ad under LENIENT lands in sms_review, and under STRICT it goes to sms_spam as
        // SPAM.
        strength("LENIENT");
        receive("+8613900001111", ad);
        assertTrue(SmsRecords.loadRecords(app, "sms_spam").isEmpty());
        assertEquals(1, SmsRecords.loadRecords(app, "sms_review").size());
        strength("STRICT");
        receive("+8613900001112", ad);
        List spam = SmsRecords.loadRecords(app, "sms_spam");
        assertEquals(1, spam.size());
        assertEquals("SPAM", ((SmsItem) spam.get(0)).cate);
    }

    @Test
    public void expiredRecordsArePurgedButTrustedOnesStay() {
        // The three seeded records are 8 days old and differ only in the 7 or -1 and false or true
        // arguments.
        long old = System.currentTimeMillis() - 8 * 86400000L;
        java.util.ArrayList<SmsItem> box = new java.util.ArrayList<>();
        box.add(new SmsItem(old, old, "SPAM", "+8613900000001", "旧", 7, false, "过期"));
        box.add(new SmsItem(old + 1, old, "SPAM", "+8613900000002", "旧", 7, true, "已信任"));
        box.add(new SmsItem(old + 2, old, "SPAM", "+8613900000003", "旧", -1, false, "永久"));
        SmsRecords.saveRecords(app, "sms_spam", box, 500);
        receive("+8613800138000", "您涉嫌洗钱，请立即转账到安全账户配合调查");
        List spam = SmsRecords.loadRecords(app, "sms_spam");
        // With the new fraud record there are four, so three means exactly one seeded record was
        // purged.
        assertEquals(3, spam.size());
        for (Object o : spam) assertTrue(!"过期".equals(((SmsItem) o).body));
    }

    @Test
    public void whitelistedSenderPasses() {
        // Added with the +86 prefix, the entry still matches the sender, so nothing is filed and
        // no alert is raised.
        SmsRecords.addWhiteList(app, "+8613800138000");
        receive("+8613800138000", "您涉嫌洗钱，请立即转账到安全账户配合调查");
        assertTrue(SmsRecords.loadRecords(app, "sms_spam").isEmpty());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNull(shadowOf(nm).getNotification(7101));
    }
}
