/*
 * Sends texts as a real broadcast, so the app's registered receiver handles them, and checks how
 * replies are attached to entries in the knock log and which notifications they raise. It also
 * calls SmsGreetingHelper.sendGreetingSms directly to check its per-number limit and the handling
 * of the sent receipt.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.telephony.SmsManager;

import app.callguard.CallHelper;
import app.callguard.LogItem;
import app.callguard.SendResult;
import app.callguard.SmsGreetingHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J11 replies to the greeting SMS, J12 the greeting SMS with its limits and receipts. */
@RunWith(RobolectricTestRunner.class)
public class SmsFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Unlike the other SMS tests, this goes through sendBroadcast, so the main looper must be
     * idled before the broadcast reaches the receiver.
     */
    private void deliver(String sender, String body) {
        app.sendBroadcast(TestSms.received(sender, body));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void replyIsAttachedToTheCallersApplicationAndNotified() {
        // Seeds a KNOCK entry at timestamp 1000; a reply from the same number in +86 form must
        // update this entry, not add one.
        CallHelper.appendKnockLog(app, new LogItem(1000L, "13800138000", "KNOCK", "", false));
        deliver("+8613800138000", "我是快递员，包裹放门口了");
        List log = CallHelper.loadKnockLog(app);
        assertEquals(1, log.size());
        LogItem item = (LogItem) log.get(0);
        assertEquals("我是快递员，包裹放门口了", item.text);
        assertEquals("SMS", item.source);
        // The original timestamp survives, so the reply keeps the entry's place in the log.
        assertEquals(1000L, item.timestamp);

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("13800138000 回复了你的来电申请", n.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification opens MessageCenterActivity.
        assertEquals(MessageCenterActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void replyWithoutApplicationOpensOneAndRepeatsAreIgnored() {
        // With no existing entry, a reply creates one on the SMS_REPLY channel, and the identical
        // second delivery is not added again.
        deliver("+8613900001111", "你好，我是王五");
        deliver("+8613900001111", "你好，我是王五");
        List log = CallHelper.loadKnockLog(app);
        assertEquals(1, log.size());
        assertEquals("SMS_REPLY", ((LogItem) log.get(0)).channel);
    }

    @Test
    public void greetingIsLimitedPerNumberAndReceiptsAreHandled() throws Exception {
        SendResult first = SmsGreetingHelper.sendGreetingSms(app, "13900002222", false);
        assertTrue(first.sent);
        SmsManager sms = app.getSystemService(SmsManager.class);
        assertEquals("13900002222", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("SMS_OUT", ((LogItem) CallHelper.loadKnockLog(app).get(0)).source);
        // Two greetings to the same number go out and the third is refused; "12345" is refused as
        // well.
        assertTrue(SmsGreetingHelper.sendGreetingSms(app, "13900002222", false).sent);
        assertFalse(SmsGreetingHelper.sendGreetingSms(app, "13900002222", false).sent);
        assertFalse(SmsGreetingHelper.sendGreetingSms(app, "12345", false).sent);

        // Fires the sent PendingIntent with RESULT_OK, as the radio does, so the app logs the
        // receipt under the LanrodorSms tag.
        shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("LanrodorSms").stream().anyMatch(l -> l.msg.startsWith("短信已发出回执 → 13900002222")));
        // The log holds two entries, matching the two greetings that went out.
        assertEquals(2, CallHelper.loadKnockLog(app).size());
    }
}
