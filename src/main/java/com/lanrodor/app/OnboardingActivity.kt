/*
 * Runs a six-screen first-launch setup wizard, and the current screen is held in step. renderStep
 * empties the single scrolling column and rebuilds every view for that value, so each screen
 * change is a full redraw. setStep in the companion writes step and then redraws, and each button
 * hands this activity to a numbered OnboardingTask callback. Screens 0 and 4 show live permission
 * and role state, so they are redrawn on resume, after a permission dialog returns, and after a
 * role request started by requestRole reports back. Any step value above 4 lands on the closing
 * summary screen.
 */
package com.lanrodor.app

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.role.RoleManager
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import app.callguard.ActionClickListener
import app.callguard.BackgroundTask
import app.callguard.CallHelper
import app.callguard.ClickDispatcher
import app.callguard.HashUtil
import app.callguard.OnboardingTask
import app.callguard.PromptExtractor
import app.callguard.SmsGreetingHelper
import app.callguard.Validator

/**
 * Everything is built in code with no layout resource, and renderStep is the only place that fills
 * the content column.
 */
class OnboardingActivity : Activity() {

    /**
     * Selects the screen renderStep builds: 0 is the intro, 1 to 4 are the wizard pages, and any
     * other value falls to the completion screen. It is only changed through setStep, which
     * redraws straight after.
     */
    private var step = STEP_INTRO
    private lateinit var root: LinearLayout
    lateinit var scroll: ScrollView

    @JvmField val requestCodeOne = 2001
    @JvmField val requestCodeTwo = 2002
    @JvmField val requestCodeThree = 2003

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The card channel is created only when no channel with this id exists yet, so later
        // launches skip it. It is set to high importance.
        val nm = getSystemService(NotificationManager::class.java)
        if (nm != null && nm.getNotificationChannel("lanrodor_card") == null) {
            val channel = NotificationChannel("lanrodor_card", "拦截宝留言卡片", NotificationManager.IMPORTANCE_HIGH)
            channel.description = "陌生来电留言（含可疑提示）"
            nm.createNotificationChannel(channel)
        }

        // Runs on every onCreate, before any view is built.
        PromptExtractor.extractDefaultPrompt(this)

        // Both the scroll view and the column get the same background so no gap shows when the
        // content is shorter than the screen.
        scroll = ScrollView(this)
        scroll.setBackgroundColor(-595498)
        root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(-595498)
        root.setPadding(SmsGreetingHelper.dpToPx(this, 15f), SmsGreetingHelper.dpToPx(this, 10f), SmsGreetingHelper.dpToPx(this, 15f), SmsGreetingHelper.dpToPx(this, 34f))
        // The column takes the full width (-1) and wraps its height (-2), so the ScrollView can
        // scroll it once the content grows past the screen.
        scroll.addView(root, -1, -2)
        setContentView(scroll)

        Log.i("LanrodorSetup", "首次预设向导启动")
        // The first render happens here with step still at STEP_INTRO, so a fresh activity always
        // opens on the intro screen.
        renderStep()
    }

    override fun onResume() {
        super.onResume()
        // Only the intro and the permission screen show granted or held state. Returning from
        // system settings or a role dialog must refresh their ticks, and the other screens keep
        // their views as they are.
        if (step == STEP_INTRO || step == 4) renderStep()
    }

    fun renderStep() {
        // Clears the previous screen first, because everything below is appended to root and would
        // otherwise stack under the old views.
        root.removeAllViews()

        // Progress bar and step counter, shown from the second step on
        if (step >= STEP_INTRO + 1) {
            val progress = LinearLayout(this)
            progress.orientation = LinearLayout.HORIZONTAL
            progress.layoutParams = LinearLayout.LayoutParams(-1, -2)
            var i = 0
            while (i < 6) {
                val bar = View(this)
                // Bars with an index below step use the highlight colour. For example, step 2
                // fills bars 0 and 1 and leaves four muted, and the counter below reads "第 3 / 6
                // 步".
                val bg = SmsGreetingHelper.createSimpleRoundedDrawable(if (i < step) -5034713 else -1845567, SmsGreetingHelper.dpToPx(this, 3f))
                bar.background = bg
                val lp = LinearLayout.LayoutParams(0, SmsGreetingHelper.dpToPx(this, 5f), 1f)
                lp.rightMargin = if (i < 5) SmsGreetingHelper.dpToPx(this, 6f) else 0
                bar.layoutParams = lp
                progress.addView(bar)
                i++
            }
            root.addView(progress)
            val num = TextView(this)
            num.text = "第 ${step + 1} / 6 步"
            num.setTextSize(10f)
            num.setTextColor(-5034713)
            num.setTypeface(num.typeface, Typeface.BOLD)
            // Converts 8dp and 12dp to pixels by hand, rounding to nearest. At density 2.75, the
            // top becomes 8*2.75+0.5 = 22.5, which truncates to 22px.
            num.setPadding(0, (resources.displayMetrics.density * 8f + 0.5f).toInt(), 0, (12f * resources.displayMetrics.density + 0.5f).toInt())
            root.addView(num)
        }

        // Each branch only appends views to root. The progress header above was already added for
        // every step of 1 or more.
        when (step) {
            STEP_INTRO -> {
                root.addView(SmsGreetingHelper.createShieldView(this, 86f))
                root.addView(SmsGreetingHelper.createSpacer(this, 8f))
                val heroCard = LinearLayout(this)
                heroCard.orientation = LinearLayout.VERTICAL
                val heroTitle = TextView(this)
                heroTitle.text = "三步开始使用"
                heroTitle.setTextSize(15f)
                heroTitle.setTextColor(-11909572)
                heroTitle.setTypeface(heroTitle.typeface, Typeface.BOLD)
                heroCard.addView(heroTitle)
                val accentBar = View(this)
                accentBar.setBackgroundColor(-5034713)
                val barLp = LinearLayout.LayoutParams(SmsGreetingHelper.dpToPx(this, 38f), SmsGreetingHelper.dpToPx(this, 3f))
                barLp.topMargin = SmsGreetingHelper.dpToPx(this, 6f)
                accentBar.layoutParams = barLp
                heroCard.addView(accentBar)
                if (!"陌生来电，由你手机里的秘书先接。".isBlank()) {
                    val heroSub = TextView(this)
                    heroSub.text = "陌生来电，由你手机里的秘书先接。"
                    heroSub.setTextSize(10.5f)
                    heroSub.setTextColor(-8489882)
                    heroSub.setPadding(0, SmsGreetingHelper.dpToPx(this, 7f), 0, 0)
                    heroCard.addView(heroSub)
                }
                root.addView(heroCard)
                root.addView(SmsGreetingHelper.createSpacer(this, 8f))
                // Row 1 counts as done only when all five permissions are granted, where 0 is
                // PackageManager.PERMISSION_GRANTED. If any one is missing, the row shows its
                // action button instead.
                val hasPhoneCallLogSmsContacts = checkSelfPermission("android.permission.READ_PHONE_STATE") == 0 && checkSelfPermission("android.permission.READ_CALL_LOG") == 0 && checkSelfPermission("android.permission.CALL_PHONE") == 0 && checkSelfPermission("android.permission.READ_CONTACTS") == 0 && checkSelfPermission("android.permission.SEND_SMS") == 0
                root.addView(makeStepRow("1", -12752575, "授予权限", "电话 / 通讯录 / 短信——判断谁的来电该响铃", hasPhoneCallLogSmsContacts, "去授权", OnboardingTask(this, 13)))
                val dialerManager = getSystemService(RoleManager::class.java)
                // A null RoleManager, or a device where the dialer role is unavailable, is treated
                // as not holding it, so row 2 keeps its action button.
                val isDialer = if (dialerManager == null) false else dialerManager.isRoleAvailable("android.app.role.DIALER") && dialerManager.isRoleHeld("android.app.role.DIALER")
                root.addView(makeStepRow("2", if (isDialer) -12752575 else -5034713, "设为默认电话应用", "拦截宝才能替你代接陌生来电", isDialer, "去设置", OnboardingTask(this, 14)))
                // The isDone argument is fixed at false, so this row always shows its action
                // button, whatever has been set up.
                root.addView(makeStepRow("3", -5034713, "设置紧急联系人", "紧急时一键拨打并发送定位", false, "去设置", OnboardingTask(this, 15)))
                val nextBtn = SmsGreetingHelper.createActionButton(this, "下一步", -5034713, OnboardingTask(this, 16))
                // The cast assumes createActionButton returns a button with
                // LinearLayout.LayoutParams already attached. The margin is changed on that same
                // params object before the button is added.
                val nextLp = nextBtn.layoutParams as LinearLayout.LayoutParams
                nextLp.topMargin = 0
                root.addView(nextBtn)
                val manualBtn = SmsGreetingHelper.createOutlineButton(this, "我已经设置过，直接进入", OnboardingTask(this, 17))
                manualBtn.setTextSize(10.5f)
                (manualBtn.layoutParams as LinearLayout.LayoutParams).topMargin = SmsGreetingHelper.dpToPx(this, 8f)
                root.addView(manualBtn)
            }
            1 -> {
                root.addView(makeTitle("确认实名信息"))
                root.addView(makeBody("实名信息已在注册页登记完成，这里确认一下即可。要改请走「设置 → 实名信息」。"))
                // Name and phone are masked by Validator before display, and the ID line uses the
                // already-masked value from CallHelper. No plain value is shown on this screen.
                val nameText = "姓名：" + Validator.maskName(CallHelper.getIdentityName(this))
                val phoneText = "手机：" + Validator.maskPhone(CallHelper.getRealNameOrEmpty(this))
                val idText = "身份证：" + CallHelper.getIdentityMask(this)
                val policeLevel = CallHelper.getSecurityLevelLabel(this)
                val realInfoCard = SmsGreetingHelper.createSection(this, "本机已实名", nameText, phoneText, idText, "加密：" + policeLevel)
                root.addView(realInfoCard)
                val legalCard = SmsGreetingHelper.createCard(this, -12752575)
                val legalBody = SmsGreetingHelper.getCardBody(legalCard)
                legalBody.addView(SmsGreetingHelper.createTitleText(this, "🔒 存法说明", -12752575))
                legalBody.addView(SmsGreetingHelper.createNoteText(this, "身份证号用 AES-256-GCM 加密后才落盘（密钥在系统密钥库，应用外拿不到），界面上一律打码显示；不上传服务器、不写明文日志。", 0, 12))
                root.addView(legalCard)
                root.addView(SmsGreetingHelper.createActionButton(this, "已确认，下一步 →", -5034713, OnboardingTask(this, 11)))
                root.addView(SmsGreetingHelper.createOutlineButton(this, "上一步", OnboardingTask(this, 12)))
            }
            2 -> {
                root.addView(makeTitle("留言提示语（统一固定）"))
                root.addView(makeBody("陌生电话被拦截宝接起来之后，对方会先听到这段话；所有来电者听到的都一样。"))
                val greetCard = SmsGreetingHelper.createCard(this, -5034713)
                val greetBody = SmsGreetingHelper.getCardBody(greetCard)
                greetBody.addView(SmsGreetingHelper.createTitleText(this, "🔊 对方会听到（固定女声）", -5034713))
                greetBody.addView(SmsGreetingHelper.createBodyText(this, "「我是机主，您是哪位？找我有何事，可以告知，我会酌情考虑回复，请留言！」", -11120573, 13f))
                root.addView(greetCard)
                val promptCard = SmsGreetingHelper.createCard(this, -12752575)
                val promptBody = SmsGreetingHelper.getCardBody(promptCard)
                promptBody.addView(SmsGreetingHelper.createKeyValueRow(this, "当前提示语", SmsGreetingHelper.getPromptStatus(this), -12752575, 16))
                promptBody.addView(SmsGreetingHelper.createNoteText(this, "内置女声（晓晓），约 8.1 秒，随 App 打包、离线可用。★ 已取消「自己录制」功能 —— 统一固定，保证每位来电者听到同一段专业提示。", 0, 12))
                root.addView(promptCard)
                root.addView(SmsGreetingHelper.createOutlineButton(this, "▶ 试听（听听对方会听到什么）", OnboardingTask(this, 18)))
                root.addView(SmsGreetingHelper.createActionButton(this, "下一步 →", -5034713, OnboardingTask(this, 4)))
                root.addView(SmsGreetingHelper.createOutlineButton(this, "上一步", OnboardingTask(this, 19)))
            }
            3 -> {
                root.addView(makeTitle("通讯录登录（一次性）"))
                root.addView(makeBody("把通讯录号码导入为「白名单」：白名单来电直接放行响铃（绝不代接），只有陌生号码才由秘书代接。"))
                // The count comes from shared preferences and defaults to 0, so a fresh install
                // shows "尚未导入" in the muted colour.
                val syncCount = CallHelper.getLanrodorPrefs(this).getInt("contacts_sync_count", 0)
                val contactsCard = SmsGreetingHelper.createCard(this, -12752575)
                val contactsBody = SmsGreetingHelper.getCardBody(contactsCard)
                val statusText = if (syncCount > 0) HashUtil.wrapNumber(syncCount, "已导入 ", " 个号码") else "尚未导入"
                val statusColor = if (syncCount > 0) -12752575 else -8489882
                contactsBody.addView(SmsGreetingHelper.createKeyValueRow(this, "导入状态", statusText, statusColor, 16))
                // The whitelist size is read fresh on each render. It may differ from the import
                // count when entries were added by hand.
                contactsBody.addView(SmsGreetingHelper.createKeyValueRow(this, "当前白名单", CallHelper.getWhitelist(this).size.toString() + " 个", 0, 24))
                root.addView(contactsCard)
                root.addView(SmsGreetingHelper.createActionButton(this, "\uD83D\uDCE5 一键导入通讯录（需通讯录权限）", -12752575, OnboardingTask(this, 5)))
                root.addView(SmsGreetingHelper.createOutlineButton(this, "\uD83D\uDCC7 打开通讯录管理（看名单 / 新增白名单）", OnboardingTask(this, 6)))
                root.addView(makeCaption("导入只是把号码存到本机（离线可用），不会把通讯录上传服务器。"))
                root.addView(SmsGreetingHelper.createActionButton(this, "继续 →", -5034713, OnboardingTask(this, 7)))
                root.addView(SmsGreetingHelper.createOutlineButton(this, "上一步", OnboardingTask(this, 8)))
            }
            4 -> {
                root.addView(makeTitle("一键授权（各一次，长期有效）"))
                val roleManager = getSystemService(RoleManager::class.java)
                // Both role flags require the RoleManager to exist, the role to be available on
                // the device, and the role to be held. If any of these fails, the row shows as not
                // granted.
                val hasScreeningRole = roleManager != null && roleManager.isRoleAvailable("android.app.role.CALL_SCREENING") && roleManager.isRoleHeld("android.app.role.CALL_SCREENING")
                val hasDialerRole = roleManager != null && roleManager.isRoleAvailable("android.app.role.DIALER") && roleManager.isRoleHeld("android.app.role.DIALER")
                val hasMicPermission = checkSelfPermission("android.permission.RECORD_AUDIO") == 0
                val permCard = SmsGreetingHelper.createCard(this, 0)
                val permBody = SmsGreetingHelper.getCardBody(permCard)
                permBody.addView(SmsGreetingHelper.createKeyValueRow(this, "录音权限", if (hasMicPermission) "✅ 已允许" else "❌ 未允许", if (hasMicPermission) -12752575 else -5034713, 16))
                val isDialerGranted = hasDialerRole
                permBody.addView(SmsGreetingHelper.createKeyValueRow(this, "默认电话应用", if (isDialerGranted) "✅ 已获得" else "❌ 未获得（必做）", if (isDialerGranted) -12752575 else -5034713, 16))
                val isCallScreeningGranted = hasScreeningRole
                permBody.addView(SmsGreetingHelper.createKeyValueRow(this, "来电筛查角色", if (isCallScreeningGranted) "✅ 已获得" else "❌ 未获得", if (isCallScreeningGranted) -12752575 else -5034713, 16))
                root.addView(permCard)
                // Buttons ①–④ and "上一步" carry task numbers 0–4, and the actions themselves live in
                // OnboardingTask.
                root.addView(SmsGreetingHelper.createActionButton(this, "① 申请权限（录音 / 通讯录 / 通话记录 / 拨号）", -5034713, OnboardingTask(this, 0)))
                root.addView(SmsGreetingHelper.createActionButton(this, "② 【必做】申请「默认电话应用」", -7460317, OnboardingTask(this, 1)))
                root.addView(SmsGreetingHelper.createActionButton(this, "③ 申请「来电筛查」角色", -5034713, OnboardingTask(this, 2)))
                root.addView(SmsGreetingHelper.createActionButton(this, "④ 全部好了 → 完成设置", -12752575, OnboardingTask(this, 3)))
                root.addView(SmsGreetingHelper.createOutlineButton(this, "上一步", OnboardingTask(this, 4)))
            }
            else -> {
                root.addView(makeTitle("设置完成 \u2705"))
                root.addView(makeBody("拦截宝已经上岗。接下来：\n· 陌生来电 → 秘书代接 → 播您录的留言提示 → 留言转文字弹卡片\n· 熟人 / 白名单来电 → 正常响铃，您自己接\n· 全程您的手机不会有任何界面弹出来打扰您"))
                
                val prefs = CallHelper.getLanrodorPrefs(this)
                // A missing or blank stored name shows as "—", and the null from getString is
                // mapped to an empty string first so isBlank is safe.
                val idName = prefs.getString("real_name", "") ?: ""
                val displayName = if (idName.isBlank()) "—" else idName
                val userMobile = CallHelper.getUserNumber(this)
                // Numbers shorter than 7 characters show "未填". Otherwise the first 3 and last 4
                // are kept, so an 11-digit number appears as its first 3 digits, then "****", then
                // its last 4.
                val maskedMobile = if (userMobile.length < 7) "未填" else userMobile.substring(0, 3) + "****" + userMobile.substring(userMobile.length - 4)
                val idPlain = CallHelper.getLanrodorPrefs(this).getString("id_no", "") ?: ""
                var displayIdCard = "未填"
                // The length of at least 8 keeps the repeat count from going negative. An
                // 18-character ID keeps its first 4 and last 4 characters and shows 10 asterisks
                // between them.
                if (idPlain.length >= 8) {
                    displayIdCard = idPlain.substring(0, 4) + "*".repeat(idPlain.length - 8) + idPlain.substring(idPlain.length - 4)
                }
                val whitelistCount = CallHelper.getWhitelist(this).size
                root.addView(makeCaption("实名信息：姓名 $displayName　手机 $maskedMobile　身份证 $displayIdCard\n白名单：$whitelistCount 个"))
                
                root.addView(SmsGreetingHelper.createActionButton(this, "进入拦截宝主界面", -5034713, OnboardingTask(this, 9)))
                root.addView(SmsGreetingHelper.createOutlineButton(this, "返回上一步", OnboardingTask(this, 10)))
            }
        }

        // Posted to the scroll view's queue, so it runs on the UI thread after the current render
        // and layout pass, not inside renderStep.
        scroll.post(BackgroundTask(this, 1))
    }

    /**
     * Builds one intro checklist row: a coloured number chip, a one-line title and one-line
     * description (both ellipsized), and a trailing button. statusText is only used as the button
     * label when isDone is false.
     */
    private fun makeStepRow(number: String, color: Int, title: String, description: String, isDone: Boolean, statusText: String, action: Function0<*>): LinearLayout {
        val wrap = LinearLayout(this)
        wrap.orientation = LinearLayout.HORIZONTAL
        wrap.gravity = Gravity.CENTER_VERTICAL
        wrap.setBackground(SmsGreetingHelper.createSimpleRoundedDrawable(-1553, SmsGreetingHelper.dpToPx(this, 12f)))
        wrap.elevation = SmsGreetingHelper.dpToPx(this, 1.5f).toFloat()
        wrap.setPadding(SmsGreetingHelper.dpToPx(this, 8f), SmsGreetingHelper.dpToPx(this, 6f), SmsGreetingHelper.dpToPx(this, 8f), SmsGreetingHelper.dpToPx(this, 6f))
        val lp = LinearLayout.LayoutParams(-1, -2)
        lp.bottomMargin = SmsGreetingHelper.dpToPx(this, 8f)
        wrap.layoutParams = lp

        val num = TextView(this)
        num.text = number
        num.setTextSize(10f)
        num.setTextColor(-1553)
        num.setTypeface(num.typeface, Typeface.BOLD)
        num.gravity = Gravity.CENTER
        num.setIncludeFontPadding(false)
        num.setBackground(SmsGreetingHelper.createSimpleRoundedDrawable(color, SmsGreetingHelper.dpToPx(this, 6f)))
        num.layoutParams = LinearLayout.LayoutParams(SmsGreetingHelper.dpToPx(this, 22f), SmsGreetingHelper.dpToPx(this, 22f))
        wrap.addView(num)

        val textCol = LinearLayout(this)
        textCol.orientation = LinearLayout.VERTICAL
        textCol.setPadding(SmsGreetingHelper.dpToPx(this, 9f), 0, SmsGreetingHelper.dpToPx(this, 6f), 0)
        // A width of 0 with weight 1 lets the text column take the space left between the fixed
        // 22dp chip and the button.
        textCol.layoutParams = LinearLayout.LayoutParams(0, -2, 1f)
        val titleView = TextView(this)
        titleView.text = title
        titleView.setTextSize(11f)
        titleView.setTextColor(-11909572)
        titleView.setTypeface(titleView.typeface, Typeface.BOLD)
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        textCol.addView(titleView)
        val descView = TextView(this)
        descView.text = description
        descView.setTextSize(9f)
        descView.setTextColor(-8489882)
        descView.maxLines = 1
        descView.ellipsize = TextUtils.TruncateAt.END
        descView.setPadding(0, SmsGreetingHelper.dpToPx(this, 2f), 0, 0)
        textCol.addView(descView)
        wrap.addView(textCol)

        // A completed row gets a pale-green badge wired to ClickDispatcher(3, this), and the
        // action callback passed in is not attached at all. Only an unfinished row wraps that
        // callback in ActionClickListener.
        if (isDone) {
            val badgeBtn = Button(this)
            badgeBtn.text = "已完成"
            badgeBtn.setAllCaps(false)
            badgeBtn.setTextSize(9.5f)
            badgeBtn.minWidth = 0
            badgeBtn.minimumWidth = 0
            badgeBtn.maxLines = 1
            badgeBtn.setIncludeFontPadding(false)
            badgeBtn.setTextColor(-12752575)
            badgeBtn.setTypeface(badgeBtn.typeface, Typeface.BOLD)
            // The badge background is the same green as its text, lightened by the factor 0.88, so
            // the label stays readable on it.
            val lightGreen = SmsGreetingHelper.lightenColor(-12752575, 0.88f)
            val badgeBg = SmsGreetingHelper.createSimpleRoundedDrawable(lightGreen, SmsGreetingHelper.dpToPx(this, 8f))
            badgeBtn.background = badgeBg
            badgeBtn.setPadding(SmsGreetingHelper.dpToPx(this, 8f), SmsGreetingHelper.dpToPx(this, 5f), SmsGreetingHelper.dpToPx(this, 8f), SmsGreetingHelper.dpToPx(this, 5f))
            badgeBtn.setOnClickListener(ClickDispatcher(3, this))
            wrap.addView(badgeBtn)
        } else {
            val actionBtn = Button(this)
            actionBtn.text = statusText
            actionBtn.setAllCaps(false)
            actionBtn.setTextSize(9.5f)
            actionBtn.minWidth = 0
            actionBtn.minimumWidth = 0
            actionBtn.maxLines = 1
            actionBtn.setIncludeFontPadding(false)
            actionBtn.setTextColor(-1)
            actionBtn.setTypeface(actionBtn.typeface, Typeface.BOLD)
            actionBtn.background = SmsGreetingHelper.createSimpleRoundedDrawable(-5034713, SmsGreetingHelper.dpToPx(this, 8f))
            actionBtn.setPadding(SmsGreetingHelper.dpToPx(this, 9f), SmsGreetingHelper.dpToPx(this, 5f), SmsGreetingHelper.dpToPx(this, 9f), SmsGreetingHelper.dpToPx(this, 5f))
            actionBtn.setOnClickListener(ActionClickListener(action, 14))
            wrap.addView(actionBtn)
        }
        return wrap
    }

    /**
     * Any permission request made from this activity ends here, whatever requestCode it used. The
     * result is only logged and then shown by re-reading the live permission state.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Comma-separated lists of the requested permissions and their results for the log
        val sb = StringBuilder().apply {
            append("")
            permissions.forEachIndexed { index, perm ->
                if (index > 0) append(", ")
                // Inside apply, this is the StringBuilder and not the activity, so appendValue
                // writes the permission name straight into the list being built.
                CallHelper.appendElement(this, perm, null)
            }
            append("")
        }
        val permsStr = sb.toString()
        
        val sb2 = StringBuilder().apply {
            append("")
            grantResults.forEachIndexed { index, res ->
                if (index > 0) append(", ")
                append(res.toString())
            }
            append("")
        }
        val resultsStr = sb2.toString()
        Log.i("LanrodorSetup", "权限返回：$permsStr → $resultsStr")
        
        // Redraws only the two screens that show permission state. Elsewhere the result is just
        // logged.
        if (step == 0 || step == 4) renderStep()
    }

    /**
     * This receives the outcome of role requests started by requestRole. The resultCode is logged
     * but not acted on, because the redraw reads the role state again anyway.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("LanrodorSetup", "角色申请返回 code=$requestCode result=$resultCode")
        if (step == 0 || step == 4) renderStep()
    }

    /**
     * Titles get only a bottom padding, 8dp rounded to whole pixels, and body text below adds its
     * own 6dp top padding.
     */
    private fun makeTitle(text: String): TextView = TextView(this).apply {
        this.text = text
        setTextSize(16f)
        setTextColor(-11909572)
        setTypeface(typeface, Typeface.BOLD)
        setPadding(0, 0, 0, (8f * resources.displayMetrics.density + 0.5f).toInt())
    }

    /**
     * Extra line spacing of 4dp is added on top of the normal line height, since the multiplier is
     * 1.
     */
    private fun makeBody(text: String): TextView = TextView(this).apply {
        this.text = text
        setTextSize(13f)
        setTextColor(-8489882)
        setPadding(0, SmsGreetingHelper.dpToPx(this@OnboardingActivity, 6f), 0, 0)
        setLineSpacing(SmsGreetingHelper.dpToPx(this@OnboardingActivity, 4f).toFloat(), 1f)
    }

    /**
     * Same layout as makeBody, but with smaller, lighter text for side notes.
     */
    fun makeCaption(text: String): TextView = TextView(this).apply {
        this.text = text
        setTextSize(12f)
        setTextColor(-6647936)
        setPadding(0, SmsGreetingHelper.dpToPx(this@OnboardingActivity, 6f), 0, 0)
        setLineSpacing(SmsGreetingHelper.dpToPx(this@OnboardingActivity, 4f).toFloat(), 1f)
    }

    /**
     * Public: the companion functions and the Java callers call it.
     */
    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /** A tap on the "已完成" badge of a finished row only tells so; the wizard stays where it is. */
    fun finishWith(text: String) {
        showToast(text)
    }

    companion object {
        /**
         * The only named step. The other screens are compared against plain numbers, such as 4 in
         * onResume and the result handlers.
         */
        const val STEP_INTRO = 0

        /**
         * There is no bounds check, so any value other than 0 to 4 renders the completion screen.
         * Values of 1 or more also draw the progress header.
         */
        @JvmStatic
        fun setStep(activity: OnboardingActivity, n: Int) {
            activity.step = n
            activity.renderStep()
        }

        /**
         * There are three outcomes. If the role cannot be requested on this device, a toast
         * appears and nothing is launched. If it is already held, a toast appears and the screen
         * redraws. Otherwise the system role dialog opens, and its result comes back through
         * onActivityResult with the given requestCode.
         */
        @JvmStatic
        fun requestRole(activity: OnboardingActivity, roleName: String, requestCode: Int) {
            val roleManager = activity.getSystemService(RoleManager::class.java)
            // A null RoleManager goes down the same "not supported" path as an unavailable role.
            if (roleManager != null && roleManager.isRoleAvailable(roleName)) {
                if (roleManager.isRoleHeld(roleName)) {
                    activity.showToast("已获得")
                    activity.renderStep()
                } else {
                    // The request intent is only built after the availability check above has
                    // passed.
                    val intent = roleManager.createRequestRoleIntent(roleName)
                    activity.startActivityForResult(intent, requestCode)
                }
            } else {
                activity.showToast("本机型不支持该角色")
            }
        }
    }
}
