/*
 * Sends a fixed explanatory SMS to a caller, keeps a bundled prompt audio file ready for preview,
 * and builds the app's views in code with one warm palette and dp sizing. sendGreetingSms
 * normalises and filters the number, then reads the "sms_daily" record through parseDailyRecord to
 * apply per-number and daily caps. It registers the receipt receiver once, passes PendingIntents
 * from createSmsIntent to SmsManager, and writes the updated record back. playPromptPreview and
 * getPromptStatus both go through getPromptFile, which re-extracts the asset when needed. Card
 * builders keep the padded inner layout in the card's tag, which getCardBody reads back.
 */
package app.callguard

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.os.Build
import android.telephony.SmsManager
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.lanrodor.app.ListManagerActivity
import com.lanrodor.app.MainActivity
import com.lanrodor.app.MessageCenterActivity
import com.lanrodor.app.R
import com.lanrodor.app.SettingsActivity
import com.lanrodor.app.SmsFallbackReceiver
import com.lanrodor.app.SmsReplyReceiver
import com.lanrodor.app.SosActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SmsGreetingHelper {
    /**
     * The single preview player. It is released before a replacement is created and set back to
     * null by its own completion listener.
     */
    var player: MediaPlayer? = null
    /**
     * Set only after registerReceiver returns normally, so a failed registration leaves it false
     * and the next send tries again.
     */
    @Volatile var smsReceiverRegistered = false

    /**
     * Registers on the application context, so the registration is not tied to the lifetime of the
     * calling activity or service. After one success, later calls return at once.
     */
    fun registerSmsReceiver(ctx: Context) {
        if (smsReceiverRegistered) return
        val app = ctx.applicationContext
        val recv = SmsFallbackReceiver()
        try {
            val f = IntentFilter().apply {
                addAction("com.lanrodor.app.SMS_SENT")
                addAction("com.lanrodor.app.SMS_DELIVERED")
            }
            // From API 33 the receiver is registered as not exported, so only broadcasts from this
            // app reach it. createSmsIntent also sets the package on its intents.
            if (Build.VERSION.SDK_INT >= 33) app.registerReceiver(recv, f, Context.RECEIVER_NOT_EXPORTED)
            else app.registerReceiver(recv, f)
            smsReceiverRegistered = true
            Log.i("LanrodorSms", "短信回执接收器已注册")
        } catch (e: Throwable) {
            HashUtil.logWarning("回执接收器注册失败: ", e.message, "LanrodorSms")
        }
    }

    // 同一号码 10 秒内重复则返回 true；最多记录 50 个号码，超出时丢弃最早的一个
    @JvmStatic
    fun wasRecentlySent(num: String): Boolean {
        // The lock is SmsReplyReceiver's dedupCache, so this check and SmsReplyReceiver share one
        // guard over recentNumbers.
        synchronized(SmsReplyReceiver.dedupCache) {
            val now = System.currentTimeMillis()
            val recent = SmsReplyReceiver.recentNumbers
            val last = recent[num]
            // A true return does not refresh the stored time, so the window is counted from the
            // last false return. Example: stored at t, asked again at t+9999 gives true; at
            // t+10000 it stores the new time and returns false.
            if (last != null && now - last < 10000L) return true
            recent[num] = now
            // Each call adds at most one key, so removing the first entry the iterator yields
            // keeps the size at 50 or below.
            if (recent.size > 50) {
                val it = recent.entries.iterator()
                if (it.hasNext()) { it.next(); it.remove() }
            }
            return false
        }
    }

    /** 试听内置提示音 */
    @JvmStatic
    fun playPromptPreview(ctx: Context) {
        // A file of 1024 bytes or fewer counts as unusable, and the method returns silently
        // without playing.
        val f = getPromptFile(ctx).takeIf { it.exists() && it.length() > 1024 } ?: return
        try {
            player?.release()
            player = MediaPlayer().apply {
                // prepare() is synchronous and runs on the calling thread. The completion listener
                // releases the player and clears the shared field.
                setDataSource(f.absolutePath); setOnCompletionListener { it.release(); player = null }; prepare(); start()
            }
        } catch (e: Throwable) { HashUtil.logWarning("试听失败: ", e.message, "LanrodorGreeting") }
    }

    /** 内置提示音文件：不存在、过小或版本号不符时从 assets 重新释放 */
    @JvmStatic
    fun getPromptFile(ctx: Context): File {
        val out = File(ctx.filesDir, "prompt_default.mp3")
        val verFile = File(ctx.filesDir, "prompt_ver.txt")
        // A missing or unreadable version file yields an empty string, which never equals "2" and
        // so forces a fresh copy.
        val curVer = try { verFile.inputStream().reader(Charsets.UTF_8).use { it.readText() }.trim() } catch (_: Throwable) { "" }
        if (!out.exists() || out.length() < 1024 || curVer != "2") {
            try {
                ctx.assets.open("prompt_default.mp3").use { input ->
                    out.outputStream().use { output -> input.copyTo(output) }
                }
                // The version is written only after the copy succeeds, so a failed copy is retried
                // on the next call.
                verFile.writeText("2")
                Log.i("LanrodorGreeting", "已释放内置提示语 v2 → ${out.absolutePath} ${out.length()}B")
            } catch (e: Throwable) {
                HashUtil.logWarning("释放内置提示语失败: ", e.message, "LanrodorGreeting")
            }
        }
        // The file is returned even if extraction failed, so callers check existence and size
        // themselves, as both callers here do.
        return out
    }

    @JvmStatic
    fun getPromptStatus(ctx: Context): String {
        val f = getPromptFile(ctx)
        // Calling this may itself trigger extraction through getPromptFile, so the status reflects
        // the file after any re-copy.
        return if (f.exists() && f.length() > 1024) "系统固定（统一女声）" else "还没准备"
    }

    // ============ UI builder helpers ============
    @JvmStatic
    fun createCard(ctx: Context, strokeColor: Int): LinearLayout {
        // The padded content column. It is stored in the card's tag further down so that callers
        // can add children to it.
        val inner = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(ctx, 14f), dp(ctx, 14f), dp(ctx, 14f), dp(ctx, 14f))
        }
        val outer = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            // A strokeColor of 0 means no accent strip, so fully transparent black cannot be used
            // as a strip colour.
            if (strokeColor != 0) {
                val strip = View(ctx).apply {
                    setBackgroundColor(strokeColor)
                    layoutParams = LinearLayout.LayoutParams(dp(ctx, 4f), LinearLayout.LayoutParams.MATCH_PARENT)
                }
                addView(strip)
            }
            // Width 0 with weight 1 makes the content column take all the width left after the 4dp
            // strip.
            addView(inner, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        val card = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            background = createRoundedDrawable(0xFFFFF9EF.toInt(), dp(ctx, 12f), dp(ctx, 1.2f), 0xFFE3D6C1.toInt())
            elevation = 0f
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(ctx, 8f) }
            addView(outer)
        }
        // getCardBody relies on this tag. Overwriting a card's tag elsewhere breaks every later
        // getCardBody call on that card.
        card.tag = inner
        return card
    }

    @JvmStatic
    fun getCardBody(card: LinearLayout): LinearLayout = card.tag as LinearLayout

    @JvmStatic
    fun createSection(ctx: Context, title: String, vararg body: String): LinearLayout {
        // Uses the same red for the strip and the title. Each body string becomes its own note
        // text view, in argument order.
        val card = createCard(ctx, 0xFFB32D27.toInt())
        val inner = getCardBody(card)
        inner.addView(createTitleText(ctx, title, 0xFFB32D27.toInt()))
        for (b in body) inner.addView(createNoteText(ctx, b))
        return card
    }

    @JvmStatic
    fun createTitleText(ctx: Context, text: String, color: Int): TextView {
        return TextView(ctx).apply {
            this.text = text
            textSize = 13f
            // Swaps the card's cream fill colour for dark text, so a title given the card colour
            // stays readable on the card.
            setTextColor(if (color == 0xFFFFF9EF.toInt()) 0xFF4A463C.toInt() else color)
        }
    }

    @JvmStatic
    fun createNoteText(ctx: Context, text: String, color: Int = 0xFF7E7466.toInt()): TextView = createBodyText(ctx, text, color, 13.5f)


    fun createBodyText(ctx: Context, text: String, color: Int, textSize: Float): TextView {
        return TextView(ctx).apply {
            this.text = text
            this.textSize = textSize
            setTextColor(color)
            setPadding(0, dp(ctx, 6f), 0, 0)
            // Adds 4dp of extra line spacing and keeps the multiplier at 1.
            setLineSpacing(dp(ctx, 4f).toFloat(), 1f)
        }
    }

    // 按比例向白色混合
    @JvmStatic
    fun lightenColor(color: Int, ratio: Float): Int {
        // Each channel moves toward 255 by ratio. Example: red 0xB3 = 179 with ratio 0.62 gives 76
        // × 0.62 + 179 = 226.12, which becomes 226. Ratio 0 leaves the colour unchanged and ratio
        // 1 gives white.
        val r = ((255 - Color.red(color)) * ratio + Color.red(color)).toInt()
        val g = ((255 - Color.green(color)) * ratio + Color.green(color)).toInt()
        val b = ((255 - Color.blue(color)) * ratio + Color.blue(color)).toInt()
        // Clamping keeps a ratio outside 0..1 from producing channel values out of range.
        return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
    }

    @JvmStatic
    fun createInputField(ctx: Context, hint: String, numeric: Boolean): EditText {
        return EditText(ctx).apply {
            this.hint = hint
            textSize = 11f
            setTextColor(0xFF4A463C.toInt())
            setHintTextColor(0xFF9A8F80.toInt())
            setPadding(dp(ctx, 13f), dp(ctx, 12f), dp(ctx, 13f), dp(ctx, 12f))
            background = createRoundedDrawable(0xFFFDF6E9.toInt(), dp(ctx, 9f), dp(ctx, 1f), 0xFFE3D6C1.toInt())
            if (numeric) {
                // Numeric fields get the phone keypad and a single line. Text fields wrap to at
                // most two lines.
                inputType = InputType.TYPE_CLASS_PHONE
                isSingleLine = true
            } else {
                isSingleLine = false
                maxLines = 2
            }
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(ctx, 9f) }
        }
    }

    fun createActionButton(ctx: Context, text: String, color: Int, action: () -> Unit): Button {
        return Button(ctx).apply {
            this.text = text
            isAllCaps = false
            textSize = 12f
            maxLines = 2
            // Colours are mapped to fixed pairs. Any of the four greys or beige gives a beige fill
            // with dark text. Either red gives the standard red with white text. Any other colour
            // is used as the fill with white text.
            val (bg, fg) = when (color) {
                0xFF7E7466.toInt(), 0xFF9A8F80.toInt(), 0xFF565043.toInt(), 0xFFE8DCC6.toInt() -> Pair(0xFFE8DCC6.toInt(), 0xFF565043.toInt())
                0xFFB32D27.toInt(), 0xFF8E2A23.toInt() -> Pair(0xFFB32D27.toInt(), Color.WHITE)
                else -> Pair(color, Color.WHITE)
            }
            setTextColor(fg)
            setTypeface(typeface, Typeface.BOLD)
            background = createSimpleRoundedDrawable(bg, dp(ctx, 10f))
            setPadding(dp(ctx, 8f), dp(ctx, 12f), dp(ctx, 8f), dp(ctx, 12f))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(ctx, 10f) }
            setOnClickListener { action() }
        }
    }

    fun createOutlineButton(ctx: Context, text: String, action: () -> Unit): Button {
        return Button(ctx).apply {
            this.text = text
            isAllCaps = false
            textSize = 11f
            setTextColor(0xFFB32D27.toInt())
            setTypeface(typeface, Typeface.BOLD)
            // The border is the accent red lightened 62% toward white, so it is paler than the
            // text.
            background = createRoundedDrawable(0xFFF6E3DC.toInt(), dp(ctx, 10f), dp(ctx, 1.5f), lightenColor(0xFFB32D27.toInt(), 0.62f))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(ctx, 10f) }
            setOnClickListener { action() }
        }
    }

    @JvmStatic
    fun createTintButton(ctx: Context, text: String, accent: Int, action: () -> Unit): Button {
        return Button(ctx).apply {
            this.text = text
            isAllCaps = false
            textSize = 10f
            setTextColor(accent)
            setTypeface(typeface, Typeface.BOLD)
            // The standard red gets a fixed pale fill. Any other accent is lightened 88% toward
            // white. Example: a mid grey 0x80 channel becomes 127 × 0.88 + 128, about 239.
            val bgColor = if (accent == 0xFFB32D27.toInt()) 0xFFF6E0D8.toInt() else lightenColor(accent, 0.88f)
            background = createSimpleRoundedDrawable(bgColor, dp(ctx, 10f))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(ctx, 10f) }
            setOnClickListener { action() }
        }
    }

    /** A tint button whose click goes to a listener, such as the ActionClickListener of the screen that builds it. */
    @JvmStatic
    fun createTintButton(ctx: Context, text: String, accent: Int, listener: View.OnClickListener): Button {
        val none: () -> Unit = {}
        // The empty lambda only satisfies the other overload. setOnClickListener then replaces the
        // listener it installed, so only the given listener runs.
        return createTintButton(ctx, text, accent, none).apply { setOnClickListener(listener) }
    }

    fun createInfoRow(ctx: Context, label: String, value: String, valueColor: Int, last: Boolean): LinearLayout {
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, dp(ctx, 12f), 0, dp(ctx, 12f))
                addView(LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(TextView(ctx).apply {
                        this.text = label; textSize = 12.5f; setTextColor(0xFF4A463C.toInt())
                    })
                    // sub text
                    val subText = ""
                    if (subText.isNotBlank()) addView(TextView(ctx).apply {
                        this.text = subText; textSize = 11f; setTextColor(0xFF7E7466.toInt()); setPadding(0, dp(ctx, 5f), 0, 0)
                    })
                }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                // The value sits at its natural width on the right. The label column has weight 1
                // and takes the rest of the row.
                addView(TextView(ctx).apply {
                    this.text = value; textSize = 10f; setTextColor(valueColor); setTypeface(typeface, Typeface.BOLD)
                })
            })
            // The divider is left off the last row, so a group of rows does not end with a rule.
            if (!last) addView(createDivider(ctx))
        }
    }

    @JvmStatic
    fun createDivider(ctx: Context): View {
        return View(ctx).apply {
            setBackgroundColor(0xFFEFE5D3.toInt())
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(ctx, 1f))
        }
    }

    @JvmStatic
    fun createPageContainer(ctx: Context): LinearLayout {
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFF6E9D6.toInt())
            // The bottom padding is larger than the top, which leaves room below the last item on
            // the page.
            setPadding(dp(ctx, 15f), dp(ctx, 10f), dp(ctx, 15f), dp(ctx, 34f))
        }
    }

    @JvmStatic
    fun createBottomNav(ctx: Activity, body: ScrollView, activeIndex: Int): LinearLayout {
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFF6E9D6.toInt())
            // Height 0 with weight 1 lets the scrolling body take all the height above the
            // navigation bar.
            addView(body, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                addView(View(ctx).apply {
                    setBackgroundColor(0xFFE3D6C1.toInt())
                }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(ctx, 1f)))
                addView(LinearLayout(ctx).apply {
                    orientation = LinearLayout.HORIZONTAL
                    setBackgroundColor(0xFFFFF9EF.toInt())
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(0, dp(ctx, 8f), 0, dp(ctx, 9f))
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // Icons, labels and target activities are parallel arrays read by the same
                    // index i. They must stay in the same order and hold five entries each, to
                    // match the 0..4 loop.
                    val navIcons = intArrayOf(R.drawable.nav_home, R.drawable.nav_msg, R.drawable.nav_list, R.drawable.nav_sos, R.drawable.nav_set)
                    val labels = arrayOf("首页", "留言", "名单", "求助", "设置")
                    val cls = arrayOf<Class<*>>(MainActivity::class.java, MessageCenterActivity::class.java, ListManagerActivity::class.java, SosActivity::class.java, SettingsActivity::class.java)
                    // An activeIndex outside 0..4 highlights no tab and leaves every tab
                    // navigating.
                    for (i in 0..4) {
                        val act = i == activeIndex
                        val tab = LinearLayout(ctx).apply {
                            orientation = LinearLayout.VERTICAL
                            gravity = Gravity.CENTER
                            isClickable = true
                            // Tapping the current tab does nothing. Any other tab starts its
                            // activity and finishes this one, so switching tabs does not grow the
                            // back stack.
                            setOnClickListener { if (!act) { ctx.startActivity(Intent(ctx, cls[i])); ctx.finish() } }
                        }
                        val iconPill = LinearLayout(ctx).apply {
                            orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER
                            // Only the active tab gets the outlined pill and the padding around
                            // its icon.
                            if (act) { background = createRoundedDrawable(Color.TRANSPARENT, dp(ctx, 8f), dp(ctx, 1.2f), 0xFFB32D27.toInt()); setPadding(dp(ctx, 7f), dp(ctx, 2f), dp(ctx, 7f), dp(ctx, 2f)) }
                        }
                        iconPill.addView(ImageView(ctx).apply { setImageResource(navIcons[i]); setColorFilter(if (act) 0xFFB32D27.toInt() else 0xFF9A8F80.toInt()); layoutParams = LinearLayout.LayoutParams(dp(ctx, 20f), dp(ctx, 20f)) })
                        tab.addView(iconPill)
                        tab.addView(TextView(ctx).apply { text = labels[i]; textSize = 10f; setTextColor(if (act) 0xFFB32D27.toInt() else 0xFF9A8F80.toInt()); gravity = Gravity.CENTER; setPadding(0, dp(ctx, 3f), 0, 0) })
                        addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                    }
                })
            })
        }
    }

    @JvmStatic
    fun sendGreetingSms(ctx: Context, num: String, fromSettings: Boolean): SendResult {
        // The normalised number n is used for every later check, every map key, the send and the
        // logs.
        val n = CallRules.normalizeNumber(num)
        // fromSettings 为 true 时跳过总开关与频控检查
        if (!fromSettings) {
            val appPrefs = ctx.getSharedPreferences("lanrodor", Context.MODE_PRIVATE)
            if (!appPrefs.getBoolean("sms_fallback_on", true)) {
                Log.i("LanrodorSms", "短信兜底已关闭（设置）→ 不发 number=$n")
                return SendResult("短信兜底已关闭", "", false)
            }
        }
        // 空号、求助号、短号（不足 11 位数字且不以 0 开头）→ 不发短信
        val checked = CallRules.normalizeNumber(n)
        val digits = checked.filter { it.isDigit() }
        // Example: "12345" has 5 digits and no leading 0, so it is refused. A number starting with
        // 0 passes however short it is, unless it is in emergencyNumbers.
        if (checked.isBlank() || CallRules.emergencyNumbers.contains(checked) || (digits.length < 11 && !checked.startsWith("0"))) {
            Log.i("LanrodorSms", "号码不适合发短信（短号/空号/紧急号）→ 不发 [" + n + "]")
            return SendResult("号码不适合发短信", "", false)
        }
        // ===== 频控 =====
        val appPrefs = ctx.getSharedPreferences("lanrodor", Context.MODE_PRIVATE)
        val daily = appPrefs.getString("sms_daily", "")
        // A missing or malformed record parses to an empty day, a total of 0 and an empty map,
        // which the checks below treat as a new day.
        val (savedDay, savedTotal, perNum) = parseDailyRecord(daily ?: "")
        val today = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())
        // 跨天则各号码计数清零
        val counts: MutableMap<String, Int> = if (savedDay == today) perNum else LinkedHashMap()

        // 同一个号一天最多 2 条
        val numCount = counts[n] ?: 0
        // Example: a stored count of 2 for this number refuses the send. A count of 1 allows it
        // and is raised to 2 afterwards. With fromSettings the count is not checked, but it is
        // still raised.
        if (!fromSettings && numCount >= 2) {
            Log.i("LanrodorSms", "该号码今日已达上限 2 条 → 不发 [" + n + "]")
            return SendResult("该号码今日已达上限（" + numCount + " 条）")
        }
        // 全局每日最多 20 条
        if (!fromSettings) {
            // The stored total only counts when the stored day is today. Otherwise the day starts
            // from 0.
            val total = if (savedDay == today) savedTotal else 0
            if (total >= 20) {
                Log.w("LanrodorSms", "今日总量已达上限 20 条 → 不发 [" + n + "]")
                return SendResult("今日短信总量已达上限（" + total + " 条）")
            }
        }

        // API 31 and above get SmsManager from the context's system services; older versions use
        // getDefault(). Any exception becomes null and leads to the "unavailable" result.
        val sm: SmsManager? = try { if (Build.VERSION.SDK_INT >= 31) ctx.getSystemService(SmsManager::class.java) else SmsManager.getDefault() } catch (e: Throwable) { HashUtil.logWarning("取 SmsManager 失败: ", e.message, "LanrodorSms"); null }
        if (sm == null) { Log.w("LanrodorSms", "SmsManager 不可用 → 不发 [" + n + "]"); return SendResult("本机短信服务不可用", "", false) }
        return try {
            // The receiver is registered before sending, so the sent and delivered broadcasts have
            // a listener when they fire.
            registerSmsReceiver(ctx)
            // The request codes follow the number, so each number's PendingIntents keep its own
            // "num" extra even while an earlier receipt is still pending.
            sm.sendTextMessage(n, null, "您好，我是机主。刚才不方便接听您的电话。您是哪位？找我有什么事？请直接回这条短信告诉我，我会酌情回复。如果事情紧急，可以稍后再拨一次。谢谢。", createSmsIntent(ctx, "com.lanrodor.app.SMS_SENT", n, 1001 + n.hashCode()), createSmsIntent(ctx, "com.lanrodor.app.SMS_DELIVERED", n, 1002 + n.hashCode()))
            // Reaching this line means only that sendTextMessage returned without throwing. Sent
            // and delivered outcomes arrive later through the broadcasts.
            Log.i("LanrodorSms", "已提交运营商 → " + n + "（等待回执）")
            // ---- 累加频控记录 ----
            counts[n] = numCount + 1
            val total = if (savedDay == today) savedTotal + 1 else 1
            // The layout must match what parseDailyRecord splits on: day, total and the per-number
            // list, separated by "|", with "," between entries and "=" inside each.
            val raw = "$today|$total|" + counts.entries.joinToString(",") { "${it.key}=${it.value}" }
            // apply() writes to disk in the background. The in-memory preferences already hold the
            // new value, which the re-read below relies on.
            ctx.getSharedPreferences("lanrodor", Context.MODE_PRIVATE).edit().putString("sms_daily", raw).apply()
            // 重新读出记录，仅供日志
            val stats = parseDailyRecord(
                (ctx.getSharedPreferences("lanrodor", Context.MODE_PRIVATE).getString("sms_daily", "") ?: "")
            )
            Log.i("LanrodorSms", "✅ 已发短信兜底 → " + n + "（该号今日 " + stats.third[n] + " 条 / 今日共 " + stats.second + " 条）")
            // Both the success and failure paths add a knock-log entry, marked "SMS_OUT" or
            // "SMS_FAIL", so sends show up in the app's log.
            CallHelper.appendKnockLog(ctx, LogItem(System.currentTimeMillis(), n, "SMS", "您好，我是机主。刚才不方便接听您的电话。您是哪位？找我有什么事？请直接回这条短信告诉我，我会酌情回复。如果事情紧急，可以稍后再拨一次。谢谢。", true, "", "", "SMS_OUT", 0))
            SendResult("已给对方发送说明短信", "您好，我是机主。刚才不方便接听您的电话。您是哪位？找我有什么事？请直接回这条短信告诉我，我会酌情回复。如果事情紧急，可以稍后再拨一次。谢谢。", true)
        } catch (e: Throwable) {
            // The counts and total are not written on failure, so a failed send does not use up
            // the caps.
            Log.w("LanrodorSms", "❌ 短信发送失败 [" + n + "]: ${e.message}")
            try { CallHelper.appendKnockLog(ctx, LogItem(System.currentTimeMillis(), n, "SMS", "发送失败：${e.message ?: "未知原因"}", false, "", "", "SMS_FAIL", 0)) } catch (_: Throwable) {}
            SendResult("短信发送失败：${e.message}")
        }
    }

    fun createSmsIntent(ctx: Context, action: String, number: String, requestCode: Int): PendingIntent {
        // The explicit package sends the broadcast only to this app. The "num" extra carries the
        // number to the receiver.
        val i = Intent(action).setPackage(ctx.packageName).putExtra("num", number)
        // FLAG_UPDATE_CURRENT replaces the extras of a PendingIntent that has the same request
        // code and action. FLAG_IMMUTABLE stops the system or other apps from changing the intent.
        return PendingIntent.getBroadcast(ctx, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    // 判定留痕：追加一行到 call_trace.txt，最多保留 300 行。
    @Synchronized fun logCallTrace(ctx: Context, num: String?, channel: String, reason: String,
                                   inExactWhite: Boolean, hasCallLog: Boolean, ignoreCallLog: Boolean,
                                   mode: String?, cacheSize: Int) {
        // @Synchronized locks on the object, so concurrent calls cannot interleave their
        // read-and-rewrite of the trace file.
        val time = SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA).format(Date())
        val line = "$time | num=${num ?: "(空)"} | $channel | 白名单=${if (inExactWhite) "是" else "否"} | " +
            "通讯录=${if (hasCallLog) "是" else "否"} | 忽略通讯录=${if (ignoreCallLog) "是" else "否"} | " +
            "模式=$mode | 通讯录缓存=${if (cacheSize < 0) "未加载" else "${cacheSize} 条"} | $reason"
        Log.i("LanrodorTrace", line)
        try {
            val f = File(ctx.filesDir, "call_trace.txt")
            // Keeping the last 299 old lines plus the new one caps the file at 300 lines. The
            // whole file is rewritten on each call.
            val old = if (f.exists()) f.readLines().takeLast(299) else emptyList()
            f.writeText((old + line).joinToString("\n") + "\n")
        } catch (e: Throwable) { Log.w("LanrodorTrace", "写判定留痕失败: ${e.message}") }
    }

    // 解析 sms_daily 频控记录 "日期|总数|号码A=1,号码B=2" → (当日, 总数, 各号码计数 mutable map)。
    @JvmStatic
    fun parseDailyRecord(daily: String): Triple<String, Int, MutableMap<String, Int>> {
        val p = daily.split("|")
        // Fewer than three "|" parts returns an empty day, a total of 0 and an empty map, so
        // callers treat the record as a new day.
        if (p.size < 3) return Triple("", 0, mutableMapOf())
        // Entries without "=" are dropped, non-numeric counts become 0, and for a repeated number
        // the later entry wins. Example: "D|3|A=2,B=x,C" gives ("D", 3, {A=2, B=0}).
        val per = p[2].split(",").filter { it.contains("=") }
            .associate { it.split("=").let { a -> a[0] to (a[1].toIntOrNull() ?: 0) } }.toMutableMap()
        return Triple(p[0], p[1].toIntOrNull() ?: 0, per)
    }

    fun createSectionLabel(ctx: Context, text: String): TextView {
        return TextView(ctx).apply { this.text = text; textSize = 11f; setTextColor(0xFFB32D27.toInt()); setTypeface(typeface, Typeface.BOLD); setPadding(dp(ctx, 2f), dp(ctx, 19f), 0, dp(ctx, 7f)) }
    }
    @JvmStatic
    fun createKeyValueRow(ctx: Context, k: String, v: String, vc: Int = 0xFF4A463C.toInt()): LinearLayout {
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; setPadding(0, dp(ctx, 5f), 0, dp(ctx, 5f))
            // The key and value columns split the width 42/58 by weight. The tnum feature gives
            // the value tabular digits, so numbers in a column line up.
            addView(TextView(ctx).apply { text = k; textSize = 10.5f; setTextColor(0xFF7E7466.toInt()); layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.42f) })
            addView(TextView(ctx).apply { text = v; textSize = 11f; setTextColor(vc); setTypeface(typeface, Typeface.BOLD); fontFeatureSettings = "tnum"; layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.58f) })
        }
    }
    fun createListItem(ctx: Context, date: String, title: String, preview: String, bar: Int, action: () -> Unit): LinearLayout {
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            background = createRoundedDrawable(0xFFFFF9EF.toInt(), dp(ctx, 14f), dp(ctx, 1f), 0xFFEFE5D3.toInt()); elevation = dp(ctx, 1f).toFloat()
            setPadding(dp(ctx, 12f), dp(ctx, 4f), dp(ctx, 12f), dp(ctx, 4f))
            // Each item has a fixed height of 54dp, so the one-line preview is cut with an
            // ellipsis instead of growing the row.
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(ctx, 54f)).apply { bottomMargin = dp(ctx, 8f) }
            isClickable = true; setOnClickListener { action() }
            // The bar colour is used for the left strip, the title and the chevron, so one
            // argument sets the item's accent.
            addView(View(ctx).apply { setBackgroundColor(bar); layoutParams = LinearLayout.LayoutParams(dp(ctx, 3.5f), dp(ctx, 40f)) })
            addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_VERTICAL; setPadding(dp(ctx, 11f), 0, 0, 0)
                addView(TextView(ctx).apply { this.text = title; textSize = 14.5f; setTextColor(bar); includeFontPadding = false })
                addView(TextView(ctx).apply { this.text = preview; textSize = 10.5f; setTextColor(0xFF7E7466.toInt()); maxLines = 1; includeFontPadding = false; ellipsize = TextUtils.TruncateAt.END; setPadding(0, dp(ctx, 3f), 0, 0) })
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(TextView(ctx).apply { this.text = "\u203A"; textSize = 15f; setTextColor(bar); setTypeface(typeface, Typeface.BOLD); includeFontPadding = false; setPadding(dp(ctx, 8f), 0, 0, 0) })
        }
    }

    fun createCardBackground(color: Int): GradientDrawable {
        return GradientDrawable().apply {
            // Uses the system display density, not a context's. The stroke width is truncated and
            // kept at least 1 pixel.
            setColor(color); cornerRadius = 12f * Resources.getSystem().displayMetrics.density
            setStroke((1.2f * Resources.getSystem().displayMetrics.density).toInt().coerceAtLeast(1), 0xFFE3D6C1.toInt())
        }
    }

    @JvmStatic
    fun createRoundedDrawable(fill: Int, radius: Int, strokeWidth: Int, stroke: Int): GradientDrawable {
        // radius and strokeWidth are in pixels, usually from dp(). A width of 0 or less draws no
        // stroke.
        return GradientDrawable().apply { setColor(fill); cornerRadius = radius.toFloat(); if (strokeWidth > 0) setStroke(strokeWidth, stroke) }
    }

    @JvmStatic
    fun createSimpleRoundedDrawable(fill: Int, radius: Int): GradientDrawable {
        // The stroke colour has no effect because a width of 0 skips the stroke.
        return createRoundedDrawable(fill, radius, 0, 0xFFE3D6C1.toInt())
    }

    @JvmStatic
    fun createShieldView(ctx: Context, sizeDp: Float): ImageView {
        return ImageView(ctx).apply {
            setImageResource(R.drawable.shield_hero)
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = LinearLayout.LayoutParams(dp(ctx, sizeDp), dp(ctx, sizeDp)).apply {
                gravity = Gravity.CENTER_HORIZONTAL; topMargin = dp(ctx, 4f)
            }
        }
    }

    @JvmStatic
    fun createSpacer(ctx: Context, heightDp: Float): View {
        // The spacer is 1 pixel wide and only its height matters in a vertical layout.
        return View(ctx).apply { layoutParams = LinearLayout.LayoutParams(1, dp(ctx, heightDp)) }
    }

    @JvmStatic
    fun dp(ctx: Context, value: Float): Int {
        // Adding 0.5 before truncation rounds to the nearest pixel. Example: 14dp at density 1.5
        // gives 21 + 0.5 = 21.5, which becomes 21. 1.2dp at density 2.75 gives 3.3 + 0.5 = 3.8,
        // which becomes 3.
        return (value * ctx.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Exposes the singleton to Java as a plain static field named instance.
     */
    @JvmField val instance: SmsGreetingHelper = this

    /**
     * Same result as dp. Both names can be used interchangeably.
     */
    fun dpToPx(ctx: Context, value: Float): Int = dp(ctx, value)

    /**
     * Delegates directly to createActionButton with the same colour mapping.
     */
    @JvmStatic
    fun makeButton(ctx: Context, text: String, color: Int, action: () -> Unit): Button = createActionButton(ctx, text, color, action)

    // Mask bit 4 gives the default colour; bit 8 names a parameter the callers no longer pass.
    @JvmStatic
    fun createNoteText(ctx: Context, text: String, color: Int, mask: Int): TextView =
        createNoteText(ctx, text, if (mask and 4 != 0) 0xFF7E7466.toInt() else color)

    // Mask bit 8 gives the default value colour; bit 16 names a parameter the callers no longer pass.
    @JvmStatic
    fun createKeyValueRow(ctx: Context, k: String, v: String, vc: Int, mask: Int): LinearLayout =
        createKeyValueRow(ctx, k, v, if (mask and 8 != 0) 0xFF4A463C.toInt() else vc)
}
