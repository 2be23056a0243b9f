/*
 * Builds a screen, entirely in code, for importing phone contacts into a call whitelist and
 * managing its entries, laid out inside a scroll view wrapped by a shared bottom navigation. On
 * creation, and again after any permission result, it reads the system contacts into a map keyed
 * by normalized number and then refreshes the counters, progress bar and list. updateStats always
 * finishes by calling renderList, so one call redraws every part that depends on the whitelist.
 * Buttons hand their work to callback objects that receive this activity, and list rows draw their
 * labels from resolveName, which checks the whitelist's own names before the contacts map.
 */
package com.lanrodor.app

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.provider.ContactsContract
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import app.callguard.ActionClickListener
import app.callguard.CallHelper
import app.callguard.CallRules
import app.callguard.ClickAction
import app.callguard.ClickHandler
import app.callguard.HashUtil
import app.callguard.ImportContactsAction
import app.callguard.MainActionTask
import app.callguard.SearchTextWatcher
import app.callguard.SmsGreetingHelper
import kotlin.math.max

/**
 * Holds the contacts map and the views that updateStats and renderList rebuild, so those methods
 * must not run before onCreate has assigned the lateinit views.
 */
class ContactsActivity : Activity() {
    /**
     * Maps a normalized phone number to a system contact's display name. loadContacts replaces the
     * whole map on each call, so an entry removed from the phone's contacts disappears on the next
     * reload.
     */
    var contactNames: MutableMap<String, String> = HashMap()
    /**
     * Shows the count of numbers in the contacts map. It is assigned in onCreate and rewritten by
     * updateStats.
     */
    lateinit var statTitle: TextView
    lateinit var statImported: TextView
    /**
     * Container for the progress rail. updateStats empties it and rebuilds it, so it never holds
     * more than one rail.
     */
    lateinit var statProgress: LinearLayout
    /**
     * Container for the whitelist rows. renderList clears it before each redraw, so rows are never
     * added twice.
     */
    lateinit var listBox: LinearLayout
    /**
     * Search text used by renderList. A blank value turns filtering off and shows every whitelist
     * entry.
     */
    var keyword: String = ""

    /**
     * Views are attached in the order they appear on the page. The logo, title and status badge
     * share one row, with a weighted spacer that pushes the badge to the right edge.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val scrollView = ScrollView(this)
        scrollView.setBackgroundColor(-595498)

        val page = SmsGreetingHelper.createPageContainer(this)
        scrollView.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val header = LinearLayout(this)
        header.orientation = LinearLayout.VERTICAL
        header.background = SmsGreetingHelper.createRoundedDrawable(
            -1553, SmsGreetingHelper.dp(this, 14f),
            SmsGreetingHelper.dp(this, 1.5f), -1845567)
        header.elevation = SmsGreetingHelper.dp(this, 1.5f).toFloat()
        header.setPadding(SmsGreetingHelper.dp(this, 9f), SmsGreetingHelper.dp(this, 8f),
            SmsGreetingHelper.dp(this, 9f), SmsGreetingHelper.dp(this, 8f))
        val headerParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        headerParams.bottomMargin = SmsGreetingHelper.dp(this, 8f)
        header.layoutParams = headerParams

        val glassRow = LinearLayout(this)
        glassRow.orientation = LinearLayout.HORIZONTAL
        glassRow.gravity = Gravity.CENTER_VERTICAL
        // Any failure while creating or loading the logo is ignored, so the rest of the header is
        // still built.
        try {
            val imageView = ImageView(this)
            imageView.setImageResource(R.drawable.logo_lanjiebao)
            val logoParams = LinearLayout.LayoutParams(
                SmsGreetingHelper.dp(this, 28f), SmsGreetingHelper.dp(this, 28f))
            imageView.layoutParams = logoParams
            glassRow.addView(imageView)
        } catch (ignored: Throwable) {}

        val appTitle = TextView(this)
        appTitle.text = "拦接宝"
        appTitle.setTextSize(12f)
        appTitle.setTextColor(-11909572)
        appTitle.setTypeface(appTitle.typeface, Typeface.BOLD)
        appTitle.setPadding(SmsGreetingHelper.dp(this, 8f), 0, 0, 0)
        glassRow.addView(appTitle)

        val spacer = View(this)
        spacer.layoutParams = LinearLayout.LayoutParams(0, 1, 1f)
        glassRow.addView(spacer)

        val status = TextView(this)
        status.text = "● 守护中"
        status.setTextSize(9.5f)
        status.setTextColor(-13282246)
        status.setTypeface(status.typeface, Typeface.BOLD)
        status.background = SmsGreetingHelper.createRoundedDrawable(
            SmsGreetingHelper.lightenColor(-12752575, 0.88f),
            SmsGreetingHelper.dp(this, 18f), SmsGreetingHelper.dp(this, 1.5f),
            SmsGreetingHelper.lightenColor(-12752575, 0.55f))
        status.setPadding(SmsGreetingHelper.dp(this, 8f), SmsGreetingHelper.dp(this, 4f),
            SmsGreetingHelper.dp(this, 8f), SmsGreetingHelper.dp(this, 4f))
        glassRow.addView(status)
        header.addView(glassRow)

        val spacer8 = SmsGreetingHelper.createSpacer(this, 8f)
        header.addView(spacer8)
        val titleText = TextView(this)
        titleText.text = "导入通讯录"
        titleText.setTextSize(15f)
        titleText.setTextColor(-11909572)
        titleText.setTypeface(titleText.typeface, Typeface.BOLD)
        header.addView(titleText)

        val underline = View(this)
        underline.setBackgroundColor(-5034713)
        val underlineParams = LinearLayout.LayoutParams(SmsGreetingHelper.dp(this, 34f), SmsGreetingHelper.dp(this, 3f))
        underlineParams.topMargin = SmsGreetingHelper.dp(this, 5f)
        underline.layoutParams = underlineParams
        header.addView(underline)

        // The subtitle is only shown when it is not blank
        val subtitle = "把家人的号码一次加进白名单"
        if (!subtitle.isBlank()) {
            val subtitleText = TextView(this)
            subtitleText.text = subtitle
            subtitleText.setTextSize(9.5f)
            subtitleText.setTextColor(-8489882)
            subtitleText.setPadding(0, SmsGreetingHelper.dp(this, 6f), 0, 0)
            subtitleText.setLineSpacing(SmsGreetingHelper.dp(this, 3f).toFloat(), 1f)
            header.addView(subtitleText)
        }
        page.addView(header)

        // createCard returns the outer container, and the column that receives content is read
        // back from its tag. Each card below does the same cast before adding views.
        val importCard = createCard(-12752575)
        val importInner = importCard.tag as LinearLayout
        statTitle = SmsGreetingHelper.createTitleText(this, "", -13282246)
        importInner.addView(statTitle)
        statImported = SmsGreetingHelper.createNoteText(this, "", Gravity.NO_GRAVITY, 12)
        importInner.addView(statImported)
        statProgress = LinearLayout(this)
        statProgress.orientation = LinearLayout.VERTICAL
        importInner.addView(statProgress)
        importInner.addView(SmsGreetingHelper.createNoteText(this,
            "家人 / 白名单号码：永远正常响铃，绝不被代接或拦截", Gravity.NO_GRAVITY, 12))
        page.addView(importCard)

        val ruleCard = createCard(-5034713)
        val ruleInner = ruleCard.tag as LinearLayout
        val ruleTitle = TextView(this)
        ruleTitle.text = "两条规矩（产品红线）"
        ruleTitle.setTextSize(13f)
        ruleTitle.setTextColor(-11909572)
        ruleInner.addView(ruleTitle)
        // Adds one note line for each of the two rule strings in the inline array.
        for (i in 0 until 2) {
            ruleInner.addView(SmsGreetingHelper.createNoteText(this,
                arrayOf("• 110 / 119 / 120 等短号：无条件放行", "• 通讯录里的号码：无条件正常响铃")[i],
                Gravity.NO_GRAVITY, 12))
        }
        page.addView(ruleCard)

        // Starts the import through an action object that receives this activity and the value 0.
        page.addView(createButton("导入通讯录到白名单", -12752575, ImportContactsAction(this, 0)))

        // The watcher receives this activity and is attached before the field is placed on the
        // page. The button added next receives the same field, and the field appears below that
        // button.
        val searchInput = createInputField("搜索：姓名或号码", false)
        searchInput.addTextChangedListener(SearchTextWatcher(this))
        page.addView(createButton("手动搜索添加", -5207508, MainActionTask(searchInput, this, 1)))
        page.addView(searchInput)

        val listCard = createCard(-12752575)
        val listInner = listCard.tag as LinearLayout
        listBox = LinearLayout(this)
        listBox.orientation = LinearLayout.VERTICAL
        listInner.addView(listBox)
        page.addView(listCard)

        val addTitle = TextView(this)
        addTitle.text = "新增白名单（拦接宝自带通讯录）"
        addTitle.setTextSize(11f)
        addTitle.setTextColor(-5034713)
        addTitle.setTypeface(addTitle.typeface, Typeface.BOLD)
        // Converts each dp value to pixels by multiplying by the display density and adding 0.5
        // before truncating. For example, at density 3 the padding becomes 2·3+0.5=6.5→6 px on the
        // left, 24 px on top and 15 px at the bottom.
        addTitle.setPadding(
            (2f * resources.displayMetrics.density + 0.5f).toInt(),
            (8f * resources.displayMetrics.density + 0.5f).toInt(),
            0,
            (resources.displayMetrics.density * 5f + 0.5f).toInt())
        page.addView(addTitle)

        val newNumber = createInputField("新增白名单：填手机号", true)
        val note = createInputField("备注名（可选，如：妈妈）", false)
        page.addView(newNumber)
        page.addView(note)
        // The click object receives both fields, the number field first and the optional name
        // field second.
        page.addView(createButton("➕ 加入白名单", -12752575, ClickAction(newNumber, this, note)))

        scrollView.clipToPadding = false
        // The scroll view is handed to the navigation builder with the value 2 instead of being
        // set directly as the content view.
        setContentView(SmsGreetingHelper.createBottomNav(this, scrollView, 2))

        // Contacts must load before updateStats, because the counters and the fallback names are
        // read from contactNames.
        loadContacts()
        updateStats()
    }

    /**
     * Reloads and redraws whatever the grant results are. If access was refused, the query fails,
     * its error is logged, and the contacts count shows as empty.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        loadContacts()
        updateStats()
    }

    // Returns the card container; its content column is stored in the tag
    fun createCard(accentColor: Int): LinearLayout {
        val outer = LinearLayout(this)
        outer.orientation = LinearLayout.VERTICAL
        outer.setPadding(
            SmsGreetingHelper.dp(this, 9f),
            SmsGreetingHelper.dp(this, 9f),
            SmsGreetingHelper.dp(this, 9f),
            SmsGreetingHelper.dp(this, 9f))

        val outerRow = LinearLayout(this)
        outerRow.orientation = LinearLayout.HORIZONTAL
        if (accentColor != 0) {
            val accent = View(this)
            accent.setBackgroundColor(accentColor)
            accent.layoutParams = LinearLayout.LayoutParams(SmsGreetingHelper.dp(this, 4f), LinearLayout.LayoutParams.MATCH_PARENT)
            outerRow.addView(accent)
        }

        // A width of 0 with weight 1 makes the content column take all width not used by the 4 dp
        // stripe.
        outerRow.addView(outer, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

        val container = LinearLayout(this)
        container.orientation = LinearLayout.VERTICAL
        container.background = SmsGreetingHelper.createSimpleRoundedDrawable(
            -1553, SmsGreetingHelper.dp(this, 12f))
        container.elevation = SmsGreetingHelper.dp(this, 1.5f).toFloat()
        val containerParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        containerParams.bottomMargin = SmsGreetingHelper.dp(this, 8f)
        container.layoutParams = containerParams
        container.addView(outerRow)
        // Callers reach the content column only through this tag, so replacing the tag would break
        // every card's cast in onCreate.
        container.tag = outer
        return container
    }

    /**
     * When isNumber is true the field uses the phone keypad on a single line. Otherwise the field
     * wraps onto at most two lines.
     */
    fun createInputField(hint: String, isNumber: Boolean): EditText {
        val editText = EditText(this)
        editText.hint = hint
        editText.setTextSize(11f)
        editText.setTextColor(-11909572)
        editText.setHintTextColor(-6647936)
        editText.setPadding(
            SmsGreetingHelper.dp(this, 11f),
            SmsGreetingHelper.dp(this, 9f),
            SmsGreetingHelper.dp(this, 11f),
            SmsGreetingHelper.dp(this, 9f))
        editText.background = SmsGreetingHelper.createRoundedDrawable(
            -133399, SmsGreetingHelper.dp(this, 9f),
            SmsGreetingHelper.dp(this, 1f), -1845567)

        if (isNumber) {
            editText.inputType = InputType.TYPE_CLASS_PHONE
            editText.isSingleLine = true
        } else {
            editText.isSingleLine = false
            editText.maxLines = 2
        }
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.topMargin = SmsGreetingHelper.dp(this, 8f)
        editText.layoutParams = params
        return editText
    }

    /**
     * Sets the button to full width with a top margin. Clicks go through an ActionClickListener
     * built from the callback and the value 4.
     */
    fun createButton(text: String, bgColor: Int, callback: Function0<*>): Button {
        val button = Button(this)
        button.text = text
        button.isAllCaps = false
        button.setTextSize(12f)
        button.maxLines = 2
        button.setTextColor(Color.WHITE)
        button.setTypeface(button.typeface, Typeface.BOLD)
        button.background = SmsGreetingHelper.createSimpleRoundedDrawable(
            bgColor, SmsGreetingHelper.dp(this, 10f))
        button.setPadding(
            SmsGreetingHelper.dp(this, 8f),
            SmsGreetingHelper.dp(this, 10f),
            SmsGreetingHelper.dp(this, 8f),
            SmsGreetingHelper.dp(this, 10f))
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.topMargin = SmsGreetingHelper.dp(this, 8f)
        button.layoutParams = params
        button.setOnClickListener(ActionClickListener(callback, 4))
        return button
    }

    /**
     * Reads the name and number of every phone data row. Rows with a missing name or number are
     * skipped. Numbers are normalized, and only those that CallRules accepts are kept.
     */
    fun loadContacts() {
        // The map is replaced before the query starts. A failure partway through therefore keeps
        // the rows already read, not the previous map.
        contactNames = HashMap()
        try {
            val cursor = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER),
                null, null, null)
            // The use block closes the cursor even if reading throws. A null cursor leaves the map
            // empty.
            cursor?.use {
                while (it.moveToNext()) {
                    val displayName = it.getString(0) ?: continue
                    val rawPhone = it.getString(1) ?: continue
                    val normalized = CallRules.normalizeNumber(rawPhone)
                    // When a number appears under several contacts, the first row returned keeps
                    // the name; later duplicates are ignored.
                    if (CallRules.isValidNumber(normalized) && !contactNames.containsKey(normalized)) {
                        contactNames[normalized] = displayName
                    }
                }
            }
        } catch (e: Throwable) {
            HashUtil.logWarning("读系统通讯录失败: ", e.message, "WhitelistContacts")
        }
        Log.i("WhitelistContacts", "系统通讯录姓名表 " + contactNames.size + " 条")
    }

    /**
     * Updates both counters, then rebuilds the progress rail from scratch, then redraws the list.
     */
    fun updateStats() {
        val contactCount = contactNames.size
        val whitelistCount = CallHelper.getWhitelist(this).size
        statTitle.text = "本机通讯录 ${contactCount} 人"
        statImported.text = "已导入白名单 ${whitelistCount} 人"

        // The ratio normally uses the contacts count. When that count is 0, it uses the whitelist
        // count, so a non-empty whitelist reads as full. Example: 40 contacts and 10 whitelisted
        // give 0.25; 0 contacts and 5 whitelisted give 5/5 = 1.0; both 0 give 0.
        val total = if (contactCount > 0) contactCount else whitelistCount
        // The ratio is never capped at 1. With 50 whitelisted and 40 contacts, progress is 1.25.
        val progress = if (total > 0) max(
            (whitelistCount.toFloat() / total).toDouble(),
            0.0
        ).toFloat() else 0f

        statProgress.removeAllViews()
        val railLayout = LinearLayout(this)
        railLayout.orientation = LinearLayout.HORIZONTAL
        railLayout.background = SmsGreetingHelper.createSimpleRoundedDrawable(
            -1055277, SmsGreetingHelper.dp(this, 3f))
        val railParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, SmsGreetingHelper.dp(this, 6f))
        railParams.topMargin = SmsGreetingHelper.dp(this, 6f)
        railLayout.layoutParams = railParams

        // The filled part and the rest of the rail share the width through layout weights. A
        // progress of 0.25 gives weights 0.25 and 0.75. The fill weight never goes below 0.02, so
        // even 0 shows a small sliver.
        val fillBar = View(this)
        fillBar.setBackgroundColor(-12752575)
        fillBar.layoutParams = LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.MATCH_PARENT, max(progress.toDouble(), 0.02).toFloat())
        railLayout.addView(fillBar)

        // At 1 or above only the fill is added, so it takes the whole rail. The track's weight has
        // a floor of 0.001 so it never drops to zero.
        if (progress < 1f) {
            val trackBar = View(this)
            trackBar.layoutParams = LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, max((1f - progress).toDouble(), 0.001).toFloat())
            railLayout.addView(trackBar)
        }
        statProgress.addView(railLayout)
        // Redraws the list here, so any change that calls updateStats also refreshes the rows.
        renderList()
    }

    /**
     * Sorts the whitelist as plain strings, filters it by keyword if one is set, and rebuilds the
     * list. An error anywhere is logged and can leave the list partly drawn.
     */
    fun renderList() {
        try {
            var rows: List<String> = CallHelper.getWhitelist(this).sorted()
            if (!keyword.isBlank()) {
                val filtered = ArrayList<String>()
                for (row in rows) {
                    // The number must contain the keyword exactly as typed, but the resolved name
                    // is matched without regard to case. Typing a name therefore finds entries
                    // whose name comes only from the contacts map.
                    if (row.contains(keyword) || resolveName(row).contains(keyword, ignoreCase = true)) {
                        filtered.add(row)
                    }
                }
                rows = filtered
            }
            listBox.removeAllViews()
            if (rows.isEmpty()) {
                val emptyText = TextView(this)
                // The empty message differs: one text for an empty whitelist, and another naming
                // the keyword when nothing matches it.
                val message = if (keyword.isBlank()) "（空）建议把家人号码加进来"
                else "（没有匹配「$keyword」的号码）"
                emptyText.text = message
                emptyText.textSize = 12.5f
                emptyText.setTextColor(-6647936)
                emptyText.setPadding(0, SmsGreetingHelper.dp(this, 6f), 0, 0)
                emptyText.setLineSpacing(SmsGreetingHelper.dp(this, 4f).toFloat(), 1f)
                listBox.addView(emptyText)
                return
            }

            // A 1 px separator follows every row, the last one included.
            for (phone in rows) {
                listBox.addView(createContactRow(phone))
                val separator = View(this)
                separator.setBackgroundColor(-1055277)
                separator.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, SmsGreetingHelper.dp(this, 1f))
                listBox.addView(separator)
            }
        } catch (e: Throwable) {
            HashUtil.logWarning("渲染名单失败: ", e.message, "WhitelistContacts")
        }
    }

    /**
     * Builds a row from left to right: round avatar letter, name and number column, whitelist
     * badge, then a small remove-labelled button.
     */
    fun createContactRow(phone: String): LinearLayout {
        val name = resolveName(phone)
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(0, SmsGreetingHelper.dp(this, 3f), 0, SmsGreetingHelper.dp(this, 3f))

        val avatarText = TextView(this)
        // Uses the first character of the resolved name, then the first digit of the phone number,
        // then "#" when both are empty. For example, a contact with no name and number 138… shows
        // "1".
        val avatarChar = name.getOrNull(0)?.toString() ?: if (phone.isNotEmpty()) phone[0].toString() else "#"
        avatarText.text = avatarChar
        avatarText.setTextSize(9.5f)
        avatarText.setTextColor(Color.WHITE)
        avatarText.setTypeface(avatarText.typeface, Typeface.BOLD)
        avatarText.gravity = Gravity.CENTER
        avatarText.background = SmsGreetingHelper.createSimpleRoundedDrawable(
            -12752575, SmsGreetingHelper.dp(this, 12f))
        val avatarParams = LinearLayout.LayoutParams(
            SmsGreetingHelper.dp(this, 24f), SmsGreetingHelper.dp(this, 24f))
        avatarText.layoutParams = avatarParams
        row.addView(avatarText)

        val info = LinearLayout(this)
        info.orientation = LinearLayout.VERTICAL
        info.setPadding(
            SmsGreetingHelper.dp(this, 8f),
            0,
            SmsGreetingHelper.dp(this, 6f),
            0)
        // Weight 1 with zero width lets the text column take the space left after the avatar,
        // badge and button.
        info.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)

        val nameText = TextView(this)
        // Shows the number in place of the name when no name resolves. The second line with the
        // number is added only when a name exists, so the number is never shown twice.
        nameText.text = if (name.isBlank()) phone else name
        nameText.setTextSize(11f)
        nameText.setTextColor(-11909572)
        nameText.setTypeface(nameText.typeface, Typeface.BOLD)
        nameText.maxLines = 1
        nameText.isSingleLine = true
        nameText.ellipsize = TextUtils.TruncateAt.END
        info.addView(nameText)

        if (!name.isBlank()) {
            val phoneText = TextView(this)
            phoneText.text = phone
            phoneText.setTextSize(9f)
            phoneText.setTextColor(-8489882)
            // Requests the OpenType tabular-figures feature so digits line up in columns across
            // rows.
            phoneText.fontFeatureSettings = "tnum"
            info.addView(phoneText)
        }
        row.addView(info)

        val badge = TextView(this)
        badge.text = "白名单"
        badge.setTextSize(8.5f)
        badge.setTextColor(-12752575)
        badge.setTypeface(badge.typeface, Typeface.BOLD)
        badge.background = SmsGreetingHelper.createRoundedDrawable(
            SmsGreetingHelper.lightenColor(-12752575, 0.9f),
            SmsGreetingHelper.dp(this, 16f), SmsGreetingHelper.dp(this, 1f),
            SmsGreetingHelper.lightenColor(-12752575, 0.62f))
        badge.setPadding(
            SmsGreetingHelper.dp(this, 6f),
            SmsGreetingHelper.dp(this, 2f),
            SmsGreetingHelper.dp(this, 6f),
            SmsGreetingHelper.dp(this, 2f))
        row.addView(badge)

        val removeBtn = Button(this)
        removeBtn.text = "移出"
        removeBtn.isAllCaps = false
        removeBtn.setTextSize(9.5f)
        // Both minimum width properties are cleared, because either one alone would still stretch
        // the button past its short label.
        removeBtn.minWidth = 0
        removeBtn.minimumWidth = 0
        removeBtn.maxLines = 1
        removeBtn.setIncludeFontPadding(false)
        removeBtn.setPadding(
            SmsGreetingHelper.dp(this, 10f),
            SmsGreetingHelper.dp(this, 4f),
            SmsGreetingHelper.dp(this, 10f),
            SmsGreetingHelper.dp(this, 4f))
        removeBtn.setTextColor(Color.WHITE)
        removeBtn.setTypeface(removeBtn.typeface, Typeface.BOLD)
        removeBtn.background = SmsGreetingHelper.createSimpleRoundedDrawable(
            -5034713, SmsGreetingHelper.dp(this, 8f))
        val btnParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        btnParams.leftMargin = SmsGreetingHelper.dp(this, 6f)
        removeBtn.layoutParams = btnParams
        // The click is handed to a ClickHandler built from this activity, the row's raw phone
        // string and the value 0.
        removeBtn.setOnClickListener(ClickHandler(this, phone, 0))
        row.addView(removeBtn)
        return row
    }

    // Prefers the whitelist's own note name, then the system contacts name
    fun resolveName(phone: String): String {
        return CallHelper.getWhitelistNames(this)[CallRules.normalizeNumber(phone)]
            ?.takeIf { !it.isBlank() }
            ?: contactNames[CallRules.normalizeNumber(phone)] ?: ""
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val defaultValue = 0
    }
}
