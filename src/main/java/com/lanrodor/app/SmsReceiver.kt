/*
 * Handles each incoming SMS broadcast by joining the message parts into one body and passing it to
 * SpamClassifier.classify, along with the sender, the sender's contact status, the white list and
 * the stored strictness. The ordinal of the verdict's category decides whether SmsRecords stores
 * the message as spam or for review, and whether a high-priority alert is posted. Expired records
 * are then purged, unless an exception or early return ends handling first. The companion helpers
 * are exposed to Java as static methods, and both mask the number after
 * SpamClassifier.normalizePhone has processed it.
 */
package com.lanrodor.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.provider.Telephony
import android.util.Log
import app.callguard.SmsRecords
import app.callguard.SpamClassifier
import app.callguard.Strictness

/**
 * 短信监听 BroadcastReceiver
 *
 * ── 工作流程 ──
 * 1. 取出 PDU（短消息数据包）→ 解析号码 + 正文
 * 2. 合并多段长短信
 * 3. 查通讯录、读白名单、读强度偏好
 * 4. 调 SpamClassifier.classify() 判定
 * 5. 按判定类别分别存储，高危类别额外发通知
 * 6. 异常在外层 try/catch 拦截并记录日志
 */
class SmsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast action is ignored, so only SMS delivery triggers classification.
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return

        try {
            val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent)
            if (messages == null || messages.size == 0) return

            // Sender and receive time come from the first part only, and a missing timestamp falls
            // back to the current clock.
            val sender = if (messages.size == 0) "" else messages[0]?.originatingAddress ?: ""
            val receivedAt = if (messages.size == 0) System.currentTimeMillis()
                else (messages[0]?.timestampMillis ?: System.currentTimeMillis())
            val sb = StringBuilder()
            for (i in 0 until messages.size) {
                // Parts are appended in the order the intent holds them; the display body is
                // preferred, then the raw body, and a part with neither adds nothing.
                sb.append(messages[i].displayMessageBody ?: messages[i].messageBody ?: "")
            }
            val fullBody = sb.toString()
            // A body made only of whitespace ends handling with nothing classified, stored or
            // logged.
            if (fullBody.isBlank()) return

            // 判断是否通讯录里的人
            // 用 PhoneLookup API 而不是精确字符串匹配：
            // 通讯录里存的号码格式可能跟运营商回传的 originatingAddress 不同，
            // PhoneLookup 会按系统规则标准化号码后再对比；查询失败按陌生人处理
            val normalizedPhone = SpamClassifier.normalizePhone(sender)
            // An empty normalized number skips the lookup and counts as a stranger, as does a null
            // cursor.
            val isContact = if (normalizedPhone.isEmpty()) false else try {
                val lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(normalizedPhone)
                )
                // Only the _ID column is requested because the result depends solely on whether
                // any row matched.
                context.contentResolver.query(
                    lookupUri,
                    arrayOf(ContactsContract.PhoneLookup._ID),
                    null, null, null
                )?.use { it.count > 0 } ?: false
            } catch (_: Exception) { false }

            // The lookup result is passed as a set holding the raw sender when it matched,
            // otherwise as an empty set.
            val contacts = if (isContact) setOf(sender) else emptySet<String>()
            val whiteList = SmsRecords.getWhiteList(context)

            // 取用户配置的强度，无效值回退到 STANDARD
            val sp = context.getSharedPreferences("lanrodor", Context.MODE_PRIVATE)
            // A missing key yields "STANDARD", while a stored string matching no constant makes
            // valueOf throw, which is caught here.
            val strictness = try {
                Strictness.valueOf(sp.getString("sms_strength", "STANDARD") ?: "STANDARD")
            } catch (_: Exception) { Strictness.STANDARD }

            // 分类
            val verdict = SpamClassifier.classify(
                sender, fullBody, whiteList,
                contacts, strictness
            )

            // 详细日志（脱敏：号码中间打星，不记录正文）
            val safeSender = maskPhoneNumber(sender)
            Log.i("LanrodorSms", "收到短信 来自=$safeSender 判定=${verdict.category} 分=${verdict.score} 理由=${verdict.reason}")

            // 按判定类别（枚举序号）分别处理；序号 0 不存储、不通知
            when (verdict.category.ordinal) {
                // Ordinals outside 1 to 3 match no branch, so such messages are only logged.
                1 -> {
                    // 静默存入 [SPAM]，不通知
                    SmsRecords.addSpam(context, verdict, sender, fullBody, receivedAt)
                }
                2 -> {
                    // 存入 [SPAM] 并发高危提醒通知
                    SmsRecords.addSpam(context, verdict, sender, fullBody, receivedAt)
                    // The alert follows the save, and its own failures are caught inside it, so
                    // the purge below still runs.
                    showFraudNotification(context, sender, verdict.reason, fullBody)
                }
                3 -> {
                    // 可疑：静默存入 [REVIEW]
                    SmsRecords.addReview(context, verdict, sender, fullBody, receivedAt)
                }
            }

            // 定期清理
            val n = SmsRecords.purgeExpired(context)
            // n is the count reported by purgeExpired; zero logs nothing.
            if (n > 0) Log.i("LanrodorSms", "到期自动清理 $n 条垃圾短信")

        } catch (e: Exception) {
            // Failures in parsing, lookup, classification or storage are logged by message only
            // rather than propagating out of onReceive.
            Log.e("LanrodorSms", "短信处理失败: ${e.message}")
        }
    }

    companion object {

        /**
         * 高危短信提醒通知
         * 号码脱敏显示；正文换行替换为空格后取前 60 字。
         */
        @JvmStatic
        fun showFraudNotification(context: Context, sender: String, reason: String, body: String) {
            try {
                val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channelId = "lanrodor_sms_alert"
                // The channel is created on first use; later calls find it and reuse it as it
                // stands.
                if (nm.getNotificationChannel(channelId) == null) {
                    val ch = NotificationChannel(
                        channelId, "高危短信提醒",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    ch.description = "识别为诈骗短信时提醒（可在设置中关闭）"
                    nm.createNotificationChannel(ch)
                }
                // 通知内容：前 60 字正文
                val truncatedBody = body.replace("\n", " ")
                    .take(60)
                val builderTmp = Notification.Builder(context, channelId)
                val notification = builderTmp
                    .setSmallIcon(android.R.drawable.stat_notify_error)
                    .setContentTitle("⚠ 疑似诈骗短信")
                    .setContentText(maskPhoneNumber(sender) + "：" + truncatedBody)
                    .setStyle(Notification.BigTextStyle().bigText("${reason}\n\n${truncatedBody}"))
                    .setAutoCancel(true)
                    .build()
                // With the fixed id 7101, a newer alert replaces the previous one instead of
                // stacking.
                nm.notify(7101, notification)
            } catch (e: Exception) {
                Log.e("LanrodorSms", "高危提醒发送失败: ${e.message}")
            }
        }

        /**
         * 脱敏：保留前 3 位 + 中间 **** + 后 4 位
         * 标准化后不超过 7 位的号码直接返回
         */
        @JvmStatic
        fun maskPhoneNumber(number: String): String {
            val cleaned = SpamClassifier.normalizePhone(number)
            // For example, a normalized "13812345678" (11 characters) becomes "138****5678", while
            // a 7-character result is returned unmasked.
            return if (cleaned.length > 7) {
                "${cleaned.take(3)}****${cleaned.takeLast(4)}"
            } else cleaned
        }
    }
}
