/*
 * Handles incoming SMS broadcasts by joining each message's parts per normalized sender, then
 * dropping empty bodies and any sender-plus-body key that SmsGreetingHelper.wasRecentlySent
 * reports. Each remaining body goes through SpamClassifier with the stored white list; SPAM and
 * FRAUD results are only logged. Every other result is passed to CallHelper.attachSmsReply, and
 * then showReplyNotification runs. That method plays a tone itself, creates a silent
 * high-importance channel on first use and posts one notification per sender id, so a later reply
 * from the same number replaces the earlier one. Throwables are caught and logged rather than
 * leaving onReceive.
 */
package com.lanrodor.app;

import app.callguard.AlertTonePlayer;
import app.callguard.CallHelper;
import app.callguard.CallRules;
import app.callguard.ContactNameLookup;
import app.callguard.HashUtil;
import app.callguard.SmsGreetingHelper;
import app.callguard.SmsRecords;
import app.callguard.SpamClassifier;
import app.callguard.Strictness;
import app.callguard.Verdict;
import app.callguard.VerdictCategory;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Map;

/**
 * 订阅 SMS_RECEIVED：对方的回复短信先做垃圾/诈骗判定，
 * 非垃圾的挂到该号码的来电申请后面，并弹出回复提醒；判为垃圾的只记日志。
 */
public final class SmsReplyReceiver extends BroadcastReceiver {

    /**
     * Log tag shared by onReceive and showReplyNotification, including the warnings routed through
     * HashUtil.logWarning.
     */
    private static final String TAG = "LanrodorSmsReply";

    public static final SmsGreetingHelper dedupCache = SmsGreetingHelper.INSTANCE;
    public static final LinkedHashMap<String, Long> recentNumbers = new LinkedHashMap<>();

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        // The same empty set is passed as the classifier's fourth argument on every call.
        Set policy = SetsKt.emptySet();
        try {
            // Any other action returns early, because getMessagesFromIntent reads the PDU extras
            // of an SMS_RECEIVED intent.
            if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) return;
            SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (msgs == null) return;

            // 多段长短信同一 sender 只拼一次，正文在循环里累加进 perSender 的 StringBuilder
            Map<String, StringBuilder> perSender = new LinkedHashMap<>();
            for (SmsMessage sm : msgs) {
                String sender = sm.getDisplayOriginatingAddress();
                // Falls back from the display address to the raw originating address; a part with
                // neither is skipped.
                if (sender == null) sender = sm.getOriginatingAddress();
                if (sender == null) continue;
                // Parts whose addresses normalize to the same string share one builder, and a
                // blank normalized result drops the part.
                String senderNorm = CallRules.normalizeNumber(sender);
                if (StringsKt.isBlank(senderNorm)) continue;

                String body = sm.getDisplayMessageBody();
                if (body == null) body = sm.getMessageBody();
                // Null bodies become empty, because StringBuilder.append of a null String would
                // add the text "null".
                if (body == null) body = "";

                // LinkedHashMap keeps senders in first-arrival order, and parts are appended in
                // array order, so a long SMS is rebuilt in sequence.
                perSender.computeIfAbsent(senderNorm, k -> new StringBuilder()).append(body);
            }

            for (Map.Entry<String, StringBuilder> e : perSender.entrySet()) {
                String sender = e.getKey();
                // Trimming happens after concatenation, so only outer whitespace is removed and a
                // whitespace-only message is skipped.
                String body = StringsKt.trim(e.getValue().toString()).toString();
                if (body.isEmpty()) continue;

                // The key joins sender and body with a bar, e.g. "10086|OK". When the helper
                // returns true for it, the message is dropped before classification and
                // notification.
                if (SmsGreetingHelper.wasRecentlySent(sender + "|" + body)) {
                    Log.i(TAG, "同一条短信重复投递 → 忽略 from=" + sender);
                    continue;
                }

                // Only the body length is logged, not the text.
                Log.i(TAG, "📨 收到回复短信 from=" + sender + " 长度=" + body.length());

                // 非垃圾才提醒/挂到申请
                Verdict cls = SpamClassifier.classify(sender, body, SmsRecords.getWhiteList(ctx), policy, Strictness.STANDARD);
                // Only these two categories are discarded; any other category, including ones not
                // named here, goes on to attach and notify.
                if (cls.category == VerdictCategory.SPAM || cls.category == VerdictCategory.FRAUD) {
                    Log.i(TAG, "垃圾短信不当留言 from=" + sender + " 判定=" + cls.category + " 理由=" + cls.reason);
                    continue;
                }

                // 不是垃圾 —— 挂到来电申请，都没有就单独提醒
                boolean linked = false;
                // This call has its own catch, so a failure here still shows the notification with
                // linked left false.
                try {
                    linked = CallHelper.attachSmsReply(ctx, sender, body);
                } catch (Throwable te) {
                    Log.w(TAG, "挂到来电申请失败: " + te.getMessage());
                }
                // linked only selects the closing sentence of the expanded text.
                showReplyNotification(ctx, sender, body, linked);
            }
        } catch (Throwable t) {
            // Any throwable from parsing, classifying or notifying ends the whole batch here, so
            // later senders in the same broadcast are not processed.
            HashUtil.logWarning("处理回复短信异常: ", t.getMessage(), TAG);
        }
    }

    /**
     * The tone is played in its own try first, so a tone failure never blocks the notification;
     * the channel setup, name lookup and posting then share one catch.
     */
    public static void showReplyNotification(Context ctx, String sender, String body, boolean linked) {
        // 提示音由 App 自己同步播放，通知渠道本身静音
        try { AlertTonePlayer.playAlert(ctx); } catch (Throwable e) { HashUtil.logWarning("播放提示音失败: ", e.getMessage(), TAG); }
        try {
            NotificationManager channelNm = ctx.getSystemService(NotificationManager.class);
            // The channel is created only when missing. Android fixes a channel's sound once it
            // exists, so the tone comes only from AlertTonePlayer.
            if (channelNm != null && channelNm.getNotificationChannel("lanrodor_reply_quiet") == null) {
                NotificationChannel channel = new NotificationChannel("lanrodor_reply_quiet",
                        "拦接宝·回复提醒", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("对方回复短信时的提醒（声音由 App 单独播放）");
                channel.setSound(null, null);
                channel.enableVibration(false);
                channelNm.createNotificationChannel(channel);
            }
            NotificationManager nm = ctx.getSystemService(NotificationManager.class);
            if (nm == null) return;
            // A blank contact lookup falls back to the raw sender number for the title.
            String who = ContactNameLookup.lookupContactName(ctx, sender);
            if (StringsKt.isBlank(who)) who = sender;

            Intent intent = new Intent(ctx, MessageCenterActivity.class);
            // Every reply notification uses request code 1 with FLAG_UPDATE_CURRENT, so they share
            // one PendingIntent to MessageCenterActivity. FLAG_IMMUTABLE satisfies the mutability
            // flag newer Android versions demand.
            PendingIntent pi = PendingIntent.getActivity(ctx, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The collapsed text shows at most the first 40 characters; the big-text style carries
            // the full body.
            String preview = StringsKt.take(body, 40);
            String bigText = "号码：" + sender + "\n对方说：" + body + "\n\n"
                    + (linked ? "已挂到这条来电申请后面，可在〔来电申请〕里查看并回拨。" : "没找到对应的来电申请，已单独新开一条。");

            Notification n = new Notification.Builder(ctx, "lanrodor_reply_quiet")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(who + " 回复了你的来电申请")
                    .setContentText(preview)
                    .setStyle(new Notification.BigTextStyle().bigText(bigText))
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .build();
            // The id is a hash of "smsreply" plus the sender's hash, masked to be non-negative.
            // For example, a hash of -5 becomes 2147483643. The same sender always maps to the
            // same id.
            nm.notify(("smsreply" + sender.hashCode()).hashCode() & 0x7FFFFFFF, n);
        } catch (Throwable t) {
            HashUtil.logWarning("回复通知失败: ", t.getMessage(), TAG);
        }
    }
}
