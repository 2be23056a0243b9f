/*
 * Builds the SOS page entirely in code. It contains a brand header with a red title, a status line
 * and a round red SOS button. Below these are a countdown card with a cancel button, an
 * emergency-contacts card, a hidden add-contact panel, edit and dial-110 buttons, and a footnote,
 * all wrapped in the shared bottom navigation. Clicks are handed to ClickDispatcher, SosAction and
 * ClickHandler objects built from this activity plus an integer code. countdownTick is the
 * runnable onDestroy removes from mainHandler. Saved contacts are read from the sos_contacts
 * preference, filtered through CallRules.isValidNumber and drawn by renderContacts, which shows a
 * warning row when none remain.
 */
package com.lanrodor.app;

import app.callguard.CallHelper;
import app.callguard.CallRules;
import app.callguard.CallbackAdapter;
import app.callguard.ClickDispatcher;
import app.callguard.ClickHandler;
import app.callguard.HashUtil;
import app.callguard.SosAction;
import app.callguard.TickRunnable;
import kotlin.text.StringsKt;

import static app.callguard.SmsGreetingHelper.createBottomNav;
import static app.callguard.SmsGreetingHelper.createCard;
import static app.callguard.SmsGreetingHelper.createDivider;
import static app.callguard.SmsGreetingHelper.createInputField;
import static app.callguard.SmsGreetingHelper.createNoteText;
import static app.callguard.SmsGreetingHelper.createPageContainer;
import static app.callguard.SmsGreetingHelper.createRoundedDrawable;
import static app.callguard.SmsGreetingHelper.createSection;
import static app.callguard.SmsGreetingHelper.createSimpleRoundedDrawable;
import static app.callguard.SmsGreetingHelper.createSpacer;
import static app.callguard.SmsGreetingHelper.createTintButton;
import static app.callguard.SmsGreetingHelper.createTitleText;
import static app.callguard.SmsGreetingHelper.dp;
import static app.callguard.SmsGreetingHelper.getCardBody;
import static app.callguard.SmsGreetingHelper.lightenColor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 紧急求助页：SOS 按钮（按下后倒计时，可取消）、紧急联系人列表、立即拨打 110。
 */
public final class SosActivity extends Activity {

    /**
     * Log tag passed to HashUtil.logWarning when contact rendering fails.
     */
    private static final String TAG = "LanrodorSos";
    /**
     * Only seeds countdownSeconds; the visible texts spell out "3" on their own, so changing this
     * value leaves them unchanged.
     */
    private static final int COUNTDOWN_SECONDS = 3;

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread where views may be
     * touched.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts at COUNTDOWN_SECONDS; the shown code never resets it.
     */
    public int countdownSeconds = COUNTDOWN_SECONDS;
    /**
     * Set to true in onDestroy; nothing in the shown code sets it back to false.
     */
    public boolean cancelled;
    /**
     * This and the view fields below stay null until onCreate assigns them, so code using them
     * must run after onCreate.
     */
    public TextView statusText;
    public TextView locationText;
    public LinearLayout sosList;
    public LinearLayout addContactPanel;
    public EditText contactInput;

    /** 倒计时 */
    public final TickRunnable countdownTick = new TickRunnable(this, 1);

    /** 递归查找「紧急求助」标题，把字号调到 15 */
    public static void resizeSosTitle(View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if ("紧急求助".equals(tv.getText().toString())) {
                tv.setTextSize(15);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                resizeSosTitle(group.getChildAt(i));
            }
        }
    }

    // —— 操作 ——

    public final void dialNumber(String num) {
        // A false result from placeCall shows a long toast naming the number instead of failing
        // silently.
        if (!CallHelper.placeCall(this, num)) {
            Toast.makeText(this, "无法拨出 " + num + "，请手动拨号", Toast.LENGTH_LONG).show();
        }
    }

    /** 重新渲染紧急联系人列表 */
    public final void renderContacts(ArrayList<String> contacts) {
        // Clears the list before rebuilding, so calling again replaces rows rather than
        // duplicating them. A failure partway leaves whatever rows were added and only logs.
        try {
            // sosList is assigned in onCreate; a call before that throws and is caught by the
            // handler below.
            sosList.removeAllViews();
            if (contacts.isEmpty()) {
                TextView tv = new TextView(this);
                tv.setText("⚠️ 尚未配置紧急联系人 → 求助将直接拨打 110");
                tv.setTextSize(13);
                tv.setTextColor(-5034713);
                tv.setPadding(0, dp(this, 6), 0, 0);
                tv.setLineSpacing(dp(this, 4), 1f);
                sosList.addView(tv);
            } else {
                for (int i = 0; i < contacts.size(); i++) {
                    String num = contacts.get(i);
                    // 每一行：[脱敏号码]  [移出]
                    LinearLayout row = new LinearLayout(this);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setPadding(0, dp(this, 3), 0, dp(this, 3));

                    // Numbers of 7 characters or fewer show in full. Longer ones keep the first 3
                    // and last 4, e.g. "13812345678" becomes "138 **** 5678".
                    String display = num.length() <= 7 ? num :
                            StringsKt.take(num, 3) + " **** " + StringsKt.takeLast(num, 4);
                    TextView nd = new TextView(this);
                    nd.setText(display);
                    nd.setTextSize(11);
                    nd.setTextColor(-11909572);
                    nd.setTypeface(nd.getTypeface(), Typeface.BOLD);
                    // Tabular digits keep masked numbers the same width so rows line up.
                    nd.setFontFeatureSettings("tnum");
                    // Zero width with weight 1 lets the number take the free space and pushes the
                    // remove button to the row's end.
                    nd.setLayoutParams(new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    row.addView(nd);

                    Button mb = new Button(this);
                    mb.setText("移出");
                    mb.setAllCaps(false);
                    mb.setTextSize(10);
                    // Zeroing the button's minimum sizes lets the small padding decide its size
                    // instead of the default button minimum.
                    mb.setMinWidth(0);
                    mb.setMinimumWidth(0);
                    mb.setMinHeight(0);
                    mb.setMinimumHeight(0);
                    mb.setTextColor(-5034713);
                    mb.setBackground(createSimpleRoundedDrawable(-597800, dp(this, 8)));
                    mb.setPadding(dp(this, 8), dp(this, 3), dp(this, 8), dp(this, 3));
                    // The click handler receives the full stored number, not the masked display
                    // text.
                    mb.setOnClickListener(new ClickHandler(this, num, 3));
                    row.addView(mb);

                    sosList.addView(row);
                    // A divider goes only between rows, never after the last one.
                    if (i < contacts.size() - 1)
                        sosList.addView(createDivider(this));
                }
            }
        } catch (Throwable t) {
            HashUtil.logWarning("渲染紧急联系人失败: ", t.getMessage(), TAG);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its invoke result is cast to Number and truncated with intValue wherever the layout
        // below needs a pixel size.
        CallbackAdapter px = new CallbackAdapter(6, this);

        // 外层 ScrollView
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(-595498);
        // The page container is given wrap-content height inside the ScrollView, so content taller
        // than the screen scrolls.
        ViewGroup page = createPageContainer(this);
        scroll.addView(page, new ScrollView.LayoutParams(
                ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));

        // 品牌头：logo +「拦接宝」+ 守护中
            {
                LinearLayout brand = new LinearLayout(this);
                brand.setBackground(createRoundedDrawable(-1553, dp(this, 14), dp(this, 1.5f), -1845567));
                brand.setElevation(dp(this, 1.5f));
                brand.setOrientation(LinearLayout.VERTICAL);
                brand.setPadding(dp(this, 12), dp(this, 10), dp(this, 12), dp(this, 11));
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                LinearLayout.LayoutParams brandLp = new LinearLayout.LayoutParams(-1, -2);
                brandLp.bottomMargin = dp(this, 12);
                brand.setLayoutParams(brandLp);

                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                // If the logo fails to load, the header is built without it.
                try {
                    ImageView logo = new ImageView(this);
                    logo.setImageResource(R.drawable.logo_lanjiebao);
                    logo.setLayoutParams(new LinearLayout.LayoutParams(dp(this, 34), dp(this, 34)));
                    row.addView(logo);
                } catch (Throwable ignored) {}
                TextView bn = new TextView(this);
                bn.setText("拦接宝");
                bn.setTextSize(13);
                bn.setTextColor(-11909572);
                bn.setTypeface(bn.getTypeface(), Typeface.BOLD);
                bn.setPadding(dp(this, 9), 0, 0, 0);
                row.addView(bn);
                // 右侧「守护中」标签，前面用弹性空白顶到行尾
                String guardStatus = "● 守护中";
                // guardStatus is a non-blank constant, so this branch always runs; the label's
                // text is written separately.
                if (!StringsKt.isBlank(guardStatus)) {
                    View spc = new View(this);
                    // Zero-width spacer with weight 1 pushes the status label to the row's end.
                    spc.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1f));
                    row.addView(spc);
                    TextView gs = new TextView(this);
                    gs.setText("● 守护中");
                    gs.setTextSize(10);
                    gs.setTextColor(-13282246);
                    gs.setTypeface(gs.getTypeface(), Typeface.BOLD);
                    gs.setBackground(createRoundedDrawable(lightenColor(-12752575, 0.88f), dp(this, 20), dp(this, 1.5f), lightenColor(-12752575, 0.55f)));
                    gs.setPadding(dp(this, 10), dp(this, 5), dp(this, 10), dp(this, 5));
                    row.addView(gs);
                }
                brand.addView(row);

                String hint = "按下后 3 秒倒计时，随时可取消";
                // Two different literals are compared, so this is always false and the else branch
                // always builds the title block.
                if ("紧急求助".equals("拦接宝")) {
                    if (!StringsKt.isBlank(hint)) {
                        TextView hintView = new TextView(this);
                        hintView.setText(hint);
                        hintView.setTextSize(10.5f);
                        hintView.setTextColor(-8489882);
                        hintView.setGravity(Gravity.CENTER);
                        hintView.setBackground(createSimpleRoundedDrawable(lightenColor(-5034713, 0.94f), dp(this, 10)));
                        hintView.setPadding(dp(this, 10), dp(this, 11), dp(this, 10), dp(this, 11));
                        LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(-1, -2);
                        hlp.topMargin = dp(this, 12);
                        hintView.setLayoutParams(hlp);
                        brand.addView(hintView);
                    }
                } else {
                    brand.addView(createSpacer(this, 12));
                    LinearLayout titleWrap = new LinearLayout(this);
                    titleWrap.setOrientation(LinearLayout.VERTICAL);
                    TextView title = new TextView(this);
                    title.setText("紧急求助");
                    title.setTextSize(16);
                    title.setTextColor(-5034713); // SOS 红
                    title.setTypeface(title.getTypeface(), Typeface.BOLD);
                    titleWrap.addView(title);
                    View line = new View(this);
                    line.setBackgroundColor(-5034713);
                    // Red underline under the title, 38dp wide and 3.5dp tall.
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(dp(this, 38), dp(this, 3.5f));
                    ll.topMargin = dp(this, 7);
                    line.setLayoutParams(ll);
                    titleWrap.addView(line);
                    if (!StringsKt.isBlank(hint)) {
                        TextView hT = new TextView(this);
                        hT.setText(hint);
                        hT.setTextSize(10.5f);
                        hT.setTextColor(-8489882);
                        hT.setPadding(0, dp(this, 9), 0, 0);
                        hT.setLineSpacing(dp(this, 4), 1f);
                        titleWrap.addView(hT);
                    }
                    brand.addView(titleWrap);
                }
                // Runs after the title exists, so the title ends at size 15.
                resizeSosTitle(brand);
                page.addView(brand);
            }

            // 状态提示（初始：未启动倒计时，不会自动拨号）
            statusText = new TextView(this);
            // Initial state; the text states that pressing starts a countdown rather than dialling
            // at once.
            statusText.setText("未启动：按下 SOS 按钮开始 3 秒倒计时（不会自动拨号）");
            statusText.setTextSize(11);
            statusText.setTextColor(-8489882);
            statusText.setTypeface(statusText.getTypeface(), Typeface.BOLD);
            statusText.setGravity(Gravity.CENTER);
            statusText.setPadding(0, ((Number) px.invoke(8.0f)).intValue(), 0, ((Number) px.invoke(8.0f)).intValue());
            page.addView(statusText);

            // SOS 按钮（165dp 红色圆形）
            int sosSize = ((Number) px.invoke(165.0f)).intValue();
            Button sosBtn = new Button(this);
            sosBtn.setText("SOS\n紧急求助");
            sosBtn.setAllCaps(true);
            sosBtn.setTextSize(26);
            sosBtn.setMaxLines(2);
            sosBtn.setLineSpacing(((Number) px.invoke(4.0f)).intValue(), 1f);
            sosBtn.setTextColor(-1);
            sosBtn.setTypeface(sosBtn.getTypeface(), Typeface.BOLD);
            sosBtn.setGravity(Gravity.CENTER);
            // Minimum sizes and padding are cleared so the button is exactly sosSize square and
            // the two text lines stay centred.
            sosBtn.setMinWidth(0);
            sosBtn.setMinimumWidth(0);
            sosBtn.setMinHeight(0);
            sosBtn.setMinimumHeight(0);
            sosBtn.setPadding(0, 0, 0, 0);
            sosBtn.setBackground(createSimpleRoundedDrawable(-5034713, sosSize / 2));
            LinearLayout.LayoutParams sbP = new LinearLayout.LayoutParams(
                    sosSize, sosSize);
            sbP.gravity = Gravity.CENTER_HORIZONTAL;
            sbP.topMargin = ((Number) px.invoke(10.0f)).intValue();
            sbP.bottomMargin = ((Number) px.invoke(10.0f)).intValue();
            sosBtn.setLayoutParams(sbP);
            // Pressing SOS goes to ClickDispatcher with code 5 and this activity.
            sosBtn.setOnClickListener(new ClickDispatcher(5, this));
            page.addView(sosBtn);

            // 倒计时卡（取消）
            LinearLayout countdownPanel = createSection(this,
                    "按下之后", "3 → 2 → 1 秒倒计时（可取消），再依次拨打");
            LinearLayout cb = getCardBody(countdownPanel);
            cb.setPadding(((Number) px.invoke(9.0f)).intValue(), ((Number) px.invoke(9.0f)).intValue(),
                    ((Number) px.invoke(9.0f)).intValue(), ((Number) px.invoke(9.0f)).intValue());
            // SosAction codes 0 to 3 are attached here to cancel, add contact, edit contacts and
            // dial 110, in that order.
            TextView cancelBtnS = createTintButton(this, "取消",
                    -5034713, new SosAction(this, 0));
            cb.addView(cancelBtnS);
            // The card's layout params may be absent or of another type; the bottom margin is set
            // only for LinearLayout params.
            ViewGroup.LayoutParams cp = countdownPanel.getLayoutParams();
            if (cp instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) cp).bottomMargin = ((Number) px.invoke(8.0f)).intValue();
            }
            page.addView(countdownPanel);

            // 紧急联系人卡
            LinearLayout contactsCard = createCard(this, -5034713);
            LinearLayout cc = getCardBody(contactsCard);
            cc.setPadding(((Number) px.invoke(9.0f)).intValue(), ((Number) px.invoke(9.0f)).intValue(),
                    ((Number) px.invoke(9.0f)).intValue(), ((Number) px.invoke(9.0f)).intValue());
            cc.addView(createTitleText(this, "紧急联系人", -5034713));
            // 联系人列表（由 renderContacts 填充）
            sosList = new LinearLayout(this);
            sosList.setOrientation(LinearLayout.VERTICAL);
            cc.addView(sosList);
            // Starts empty and is kept in locationText.
            locationText = createNoteText(this, "", -12752575, 8);
            cc.addView(locationText);
            cc.addView(createNoteText(this, "没给定位也照样拨号", 0, 12));
            ViewGroup.LayoutParams cd = contactsCard.getLayoutParams();
            if (cd instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) cd).bottomMargin = ((Number) px.invoke(8.0f)).intValue();
            }
            page.addView(contactsCard);

            // 添加联系人面板（默认隐藏）
            contactInput = createInputField(this, "输入紧急联系人手机号", true);
            LinearLayout addPanel = new LinearLayout(this);
            addPanel.setOrientation(LinearLayout.VERTICAL);
            // GONE hides the panel and takes no layout space until it is made visible.
            addPanel.setVisibility(View.GONE);
            addPanel.addView(contactInput);
            TextView addBtn = createTintButton(this, "➕ 添加为紧急联系人",
                    -5034713, new SosAction(this, 1));
            addPanel.addView(addBtn);
            // Kept in addContactPanel so its visibility can be changed after onCreate.
            addContactPanel = addPanel;
            page.addView(addPanel);

            // 「编辑紧急联系人」按钮
            TextView editBtn = createTintButton(this, "编辑紧急联系人",
                    -5034713, new SosAction(this, 2));
            editBtn.setTextSize(11.5f);
            page.addView(editBtn);

            TextView cmdBtn = createTintButton(this, "立即拨打 110",
                    -5034713, new SosAction(this, 3));
            page.addView(cmdBtn);

            // 底注
            TextView tv3 = new TextView(this);
            tv3.setText("不受拦截策略影响，最高优先");
            tv3.setTextSize(10);
            tv3.setTextColor(-6647936);
            tv3.setGravity(Gravity.CENTER);
            tv3.setPadding(0, ((Number) px.invoke(14.0f)).intValue(), 0, 0);
            page.addView(tv3);

        // 统一底部导航
        setContentView(createBottomNav(this, scroll, 3));

        // 渲染已有紧急联系人
        SharedPreferences sp = getSharedPreferences("lanrodor", MODE_PRIVATE);
        // Contacts are stored as one comma-separated string under sos_contacts in the preferences
        // file "lanrodor".
        String stored = sp.getString("sos_contacts", "");
        ArrayList<String> saved = new ArrayList<>();
        // Pieces are not trimmed, and each is kept only if isValidNumber accepts it. An empty
        // stored value splits into one empty piece that faces the same check.
        for (String s : StringsKt.split(stored != null ? stored : "", new String[]{","}, false, 0))
            if (CallRules.isValidNumber(s)) saved.add(s);
        // Runs after sosList exists, so the saved contacts appear on first display.
        renderContacts(saved);

        // 申请短信、拨号、定位权限
        try {
            // Asks for SMS, call and fine-location permissions under request code 2001; any
            // throwable from the request is swallowed.
            requestPermissions(new String[]{
                    android.Manifest.permission.SEND_SMS,
                    android.Manifest.permission.CALL_PHONE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            }, 2001);
        } catch (Throwable ignored) {}
    }

    @Override
    public final void onDestroy() {
        // Sets the flag and then drops any queued tick, so no countdown step runs against a
        // destroyed activity.
        cancelled = true;
        mainHandler.removeCallbacks(countdownTick);
        super.onDestroy();
    }

}
