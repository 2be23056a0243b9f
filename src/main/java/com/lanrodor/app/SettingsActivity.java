/*
 * Builds the settings page in code as a vertical list of collapsible cards, one per setting, each
 * showing a title, a short summary read from the "lanrodor" preferences or a device check, and a
 * hidden detail area. onCreate computes every summary and hands each card to addSettingRow
 * together with a Function1 that fills the detail area. The static button and label factories are
 * for the code that fills those areas. The two result callbacks take the outcome of a
 * notification-permission request and a ringtone pick. The ringtone result is saved and the page
 * is recreated so the summaries are read again.
 */
package com.lanrodor.app;

import app.callguard.ActionClickListener;
import app.callguard.AlertTonePlayer;
import app.callguard.CallHelper;
import app.callguard.SmsGreetingHelper;
import app.callguard.CloudAccountHandler;
import app.callguard.GatewaySettingsRows;
import app.callguard.RunStatus;
import app.callguard.ServiceState;
import app.callguard.SettingsCallback;
import app.callguard.SettingsItemsBuilder;
import app.callguard.SettingsRowAction;
import app.callguard.SettingsRowsBuilder;
import app.callguard.SmsSettingsItems;
import app.callguard.ToggleSectionListener;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;



/**
 * 设置页：每一项是一张可展开的卡片（标题 + 当前值 + 说明）。
 */
public final class SettingsActivity extends Activity {
    public static final int STATE_DEFAULT = 0;
    /** The cloud-address label: SettingsItemsBuilder writes it, the save button reports into it. */
    public TextView titleView;

    public TextView _qHostRow;

    /**
     * Request code that onActivityResult matches to accept a picked ringtone; any other code is
     * passed only to super.
     */
    private static final int RC_RING_SFX = 8803;

    /**
     * Request code that onRequestPermissionsResult matches for the notification-permission answer.
     */
    private static final int REQ_NOTIF = 8801;

    /**
     * Status line that onRequestPermissionsResult writes into; nothing in this class assigns it,
     * so it must be set before a REQ_NOTIF result arrives.
     */
    public TextView notifStatus;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(-595498);
        LinearLayout root = SmsGreetingHelper.createPageContainer(this);
        scroll.addView(root, -1, -2);
        scroll.setClipToPadding(false);
        // The content view is set before the cards exist; later views are added to root, which
        // already sits inside the scroll view, so they still appear.
        setContentView(SmsGreetingHelper.createBottomNav(this, scroll, 4));

// ── 大标题 ──
        LinearLayout titleWrap = new LinearLayout(this);
        titleWrap.setOrientation(LinearLayout.VERTICAL);
        titleWrap.setBackground(SmsGreetingHelper.createRoundedDrawable(-1553, SmsGreetingHelper.dp(this, 14), SmsGreetingHelper.dp(this, 1.5f), -1845567));
        titleWrap.setElevation(SmsGreetingHelper.dp(this, 1.5f));
        titleWrap.setPadding(SmsGreetingHelper.dp(this, 12), SmsGreetingHelper.dp(this, 10), SmsGreetingHelper.dp(this, 12), SmsGreetingHelper.dp(this, 11));
        LinearLayout.LayoutParams _twLp = new LinearLayout.LayoutParams(-1, -2);
        _twLp.bottomMargin = SmsGreetingHelper.dp(this, 8);
        titleWrap.setLayoutParams(_twLp);
        LinearLayout _brandRow = new LinearLayout(this);
        _brandRow.setOrientation(LinearLayout.HORIZONTAL);
        _brandRow.setGravity(Gravity.CENTER_VERTICAL);
        // If loading the logo throws, the brand row keeps only the text and the badge.
        try {
            android.widget.ImageView _logo = new android.widget.ImageView(this);
            _logo.setImageResource(R.drawable.logo_lanjiebao);
            _logo.setLayoutParams(new LinearLayout.LayoutParams(SmsGreetingHelper.dp(this, 22), SmsGreetingHelper.dp(this, 22)));
            _brandRow.addView(_logo);
        } catch (Throwable _logoEx) { /* 没有 logo 时只显示文字 */ }
        TextView _brandName = new TextView(this);
        _brandName.setText("拦截宝");
        _brandName.setTextSize(13);
        _brandName.setTextColor(-11909572);
        _brandName.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        _brandName.setPadding(SmsGreetingHelper.dp(this, 9), 0, 0, 0);
        _brandRow.addView(_brandName);
        View _spBand = new View(this);
        // Zero width with weight 1 makes this view take all the free space, pushing the badge to
        // the far end of the row.
        _spBand.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1));
        _brandRow.addView(_spBand);
        TextView _badge = new TextView(this);
        _badge.setText("● 守护中");
        _badge.setTextSize(10);
        _badge.setTextColor(-13282246);
        _badge.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        _badge.setBackground(SmsGreetingHelper.createRoundedDrawable(SmsGreetingHelper.lightenColor(-12752575, 0.88f), SmsGreetingHelper.dp(this, 20), SmsGreetingHelper.dp(this, 1.5f), SmsGreetingHelper.lightenColor(-12752575, 0.55f)));
        _badge.setPadding(SmsGreetingHelper.dp(this, 10), SmsGreetingHelper.dp(this, 5), SmsGreetingHelper.dp(this, 10), SmsGreetingHelper.dp(this, 5));
        _brandRow.addView(_badge);
        titleWrap.addView(_brandRow);
        titleWrap.addView(SmsGreetingHelper.createSpacer(this, 12));
        // This local shadows the titleView field; only the page heading is set here and the field
        // is left as it was.
        TextView titleView = new TextView(this);
        titleView.setText("设置");
        titleView.setTextSize(19);
        titleView.setTextColor(-11909572);
        titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        titleWrap.addView(titleView);
        View tRule = new View(this);
        tRule.setBackgroundColor(-5034713);
        LinearLayout.LayoutParams _trLp = new LinearLayout.LayoutParams(SmsGreetingHelper.dp(this, 38), SmsGreetingHelper.dp(this, 3.5f));
        _trLp.topMargin = SmsGreetingHelper.dp(this, 7);
        tRule.setLayoutParams(_trLp);
        titleWrap.addView(tRule);
        TextView _titleHint = new TextView(this);
        _titleHint.setText("每一项都只影响一件事");
        _titleHint.setTextSize(8);
        _titleHint.setTextColor(-8489882);
        _titleHint.setPadding(0, SmsGreetingHelper.dp(this, 8), 0, 0);
        titleWrap.addView(_titleHint);
        root.addView(titleWrap);

        // ─ 云端服务器 ─
        {
            // Only the blank/non-blank state of the API base is shown, never its value.
            String cloud = StringsKt.isBlank(CallHelper.getApiBase(this)) ? "未配置" : "已配置";
            addSettingRow(root, "云端服务器（可选）", cloud, "留空 = 关闭云端 · 本机功能不受影响",
                new SettingsItemsBuilder(this, 3));
        }

        // ─ 短信代接 ─
        {
            // A missing key counts as on.
            boolean fallbackOn = CallHelper.getLanrodorPrefs(this).getBoolean("sms_fallback_on", true);
            // The current SEND_SMS grant is passed to the detail builder so its content can
            // reflect it.
            boolean grantedSms = checkSelfPermission(android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
            addSettingRow(root, "短信提醒", fallbackOn ? "已开启" : "已关闭",
                "代接后给对方发一条说明短信",
                new SmsSettingsItems(this, grantedSms, fallbackOn));
        }

        // ─ 通话录音能力（Shizuku 或 root 任一可用即可） ─
        {
            ServiceState env = CallHelper.detectEnvironment(this);
            // Either capability is enough for "available"; both must be absent for "unavailable".
            String val = (env.rootAvailable || env.shizukuRunning) ? "可用" : "不可用";
            addSettingRow(root, "通话录音能力", val,
                "Shizuku 或 root 可录音；让对方听到提示语只有 root 能做到",
                new CloudAccountHandler(this, env, 1));
        }

        // ─ 留言提示语（陌生来电时放给对方） ─
        addSettingRow(root, "留言提示语", "统一固定（女声）",
            "陌生来电时放给对方听的话；所有来电者听到的都一样，不可自定义",
            new SettingsItemsBuilder(this, 4));

        // ─ 收到回复提示音 ─
        {
            android.content.SharedPreferences toneSp = CallHelper.getLanrodorPrefs(this);
            String toneStr = toneSp.getString("sms_tone_uri", "");
            // Guards the null that getString may still return even with a non-null default.
            if (toneStr == null) toneStr = "";
            // A blank stored value means the system default notification sound, so the same URI is
            // used for the name here and for the row's action.
            android.net.Uri toneUri = StringsKt.isBlank(toneStr) ? android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION) : android.net.Uri.parse(toneStr);
            String toneName = "系统默认通知音";
            // If the ringtone cannot be resolved or has no title, the generic default label stays.
            try {
                android.media.Ringtone r = android.media.RingtoneManager.getRingtone(this, toneUri);
                String n = r == null ? null : r.getTitle(this);
                if (n != null) toneName = n;
            } catch (Throwable __) {}
            addSettingRow(root, "收到回复的提示音", toneName, "对方回复短信时一定响这个声音（关掉通知也照样响）",
                new SettingsRowAction(this, this, toneUri, 2));
        }

        // ─ 陌生来电响铃次数（只接受 2～4，其余视为关闭） ─
        {
            android.content.SharedPreferences sp = getSharedPreferences("lanrodor", MODE_PRIVATE);
            int rep = sp.getInt("repeat_ring", 2);
            // Only 2, 3 or 4 are kept; anything else, including a stored 0 or 5, becomes 0. A
            // stored 3 shows "3 次", a stored 7 shows "已关闭".
            if (rep < 2 || rep >= 5) rep = 0;
            addSettingRow(root, "连续来电几次后响铃",
                rep == 0 ? "已关闭" : rep + " 次",
                "陌生号被拒接并收到问询短信后，如果还继续重拨，打满这个次数就正常响铃，由你决定接不接",
                new SettingsRowsBuilder(this, this, rep));
        }

        // ─ 来电提醒方式（放行的来电按它响铃 / 仅震动 / 静音） ─
        {
            String mode = getSharedPreferences("lanrodor", MODE_PRIVATE).getString("ring_mode", "ring");
            String[][] modes = {{"ring", "响铃"}, {"vibrate", "仅震动"}, {"silent", "静音"}};
            String modeWord = "响铃";
            // The last match wins; an unknown stored mode keeps the "响铃" label, and then no button
            // below gets the highlight color.
            for (String[] m : modes) if (m[0].equals(mode)) modeWord = m[1];
            addSettingRow(root, "来电提醒方式", modeWord,
                "放行响铃的来电（白名单、急事重拨、高危提示）按这个方式提醒你",
                section -> {
                    for (String[] m : modes)
                        ((LinearLayout) section).addView(SmsGreetingHelper.createTintButton(this, m[1], m[0].equals(mode) ? -12752575 : -6647936, v -> {
                            getSharedPreferences("lanrodor", MODE_PRIVATE).edit().putString("ring_mode", m[0]).apply();
                            // recreate rebuilds the whole page, so the summary text and the
                            // highlighted button both pick up the new mode.
                            recreate();
                        }));
                    // The Function1 contract needs a return value; Unit stands for none.
                    return kotlin.Unit.INSTANCE;
                });
        }

        // ─ 网关代接（陌生来电） ─
        {
            String v = RunStatus.status;
            android.content.SharedPreferences sp = getSharedPreferences("lanrodor", MODE_PRIVATE);
            // First run only: gateway mode is written as off and the decision flag is set, so
            // later runs keep whatever the user chose.
            if (!sp.getBoolean("gateway_decided_v2", false)) {
                // 从未决定：默认关闭，并记为已决定
                sp.edit()
                    .putBoolean("gateway_mode", false)
                    .putBoolean("gateway_decided_v2", true)
                    .apply();
            }
            // apply updates the in-memory preferences at once, so this read already sees the false
            // written just above.
            boolean g = sp.getBoolean("gateway_mode", false);
            ServiceState spEnv = CallHelper.detectEnvironment(this);
            // Without root the summary says root is required, whatever the stored flag is; the
            // flag only picks on/off when root is present.
            String result = !spEnv.rootAvailable ? "需 root（本机不可用）" : (g ? "已开启" : "已关闭");
            addSettingRow(root, "网关代接（陌生来电）", result,
                "陌生来电：手机零反应 + 静默接听 + 放提示语 + 录下对方留言",
                new GatewaySettingsRows(spEnv, this, this, g));
        }

        // ─ 云接听·呼转能力自检 ─
        {
            addSettingRow(root, "云接听·呼转能力自检", "待检测",
                "检测这台手机/这张卡能不能由 App 一键设置呼叫转移",
                new SettingsCallback(this, this, 4));
        }

        // ─ 通知 ─
        {
            // Below API 33 there is no runtime notification permission, so the check counts as
            // granted.
            boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            addSettingRow(root, "通知权限", granted ? "已开启" : "未开启",
                "要收留言卡片，必须允许通知", new SettingsItemsBuilder(this, 5));
        }

        // ─ 本机号码 ─
        {
            android.content.SharedPreferences sp = getSharedPreferences("lanrodor", MODE_PRIVATE);
            String un = sp.getString("user_number", "");
            if (un == null) un = "";
            if (StringsKt.isBlank(un)) un = "未设置";
            // The number itself is never shown; a set value always shows the fixed "set (hidden)"
            // text.
            String display = un.equals("未设置") ? un : "已设置（不外显）";
            addSettingRow(root, "本机号码", display, "来电转发与代接用 · 只存本机",
                new SettingsItemsBuilder(this, 0));
        }

        // ─ 设备信息 ─
        addSettingRow(root, "设备信息", "设备标识 / 留言条数 / 名单数量",
            "用于排查问题，不含号码内容", new SettingsItemsBuilder(this, 1));

        // ─ 隐私承诺 ─
        addSettingRow(root, "隐私承诺", "只存本机", "通讯录、号码、留言不上传", new SettingsItemsBuilder(this, 2));
    }

    /**
     * 一个状态行（左标题 + 右摘要 + 展开箭头）+ 一个默认隐藏的详情区。
     * 点整行展开/收起详情区。
     */
    public final void addSettingRow(LinearLayout parent, String title, String value, String hint, Function1 regScale) {
        // Built as an outer card holding a clickable head and a detail area that starts hidden.
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackground(SmsGreetingHelper.createRoundedDrawable(-1553, SmsGreetingHelper.dp(this, 12), SmsGreetingHelper.dp(this, 1.2f), -1845567));
        card.setElevation(0f);
        card.setPadding(SmsGreetingHelper.dp(this, 12), 0, SmsGreetingHelper.dp(this, 12), 0);
        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(-1, -2);
        cardLp.bottomMargin = SmsGreetingHelper.dp(this, 12);
        card.setLayoutParams(cardLp);

        LinearLayout head = new LinearLayout(this);
        head.setOrientation(LinearLayout.HORIZONTAL);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.setMinimumHeight(SmsGreetingHelper.dp(this, 50));
        head.setClickable(true);

        // 左：标题 + 说明
        LinearLayout left = new LinearLayout(this);
        left.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the title column fill the space left by the value and the
        // arrow.
        LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(0, -2, 1f);
        left.setLayoutParams(leftLp);
        TextView t = new TextView(this);
        t.setText(title);
        t.setTextSize(12.5f);
        t.setTextColor(-11909572);
        t.setIncludeFontPadding(false);
        t.setMaxLines(1);
        t.setEllipsize(TextUtils.TruncateAt.END);
        left.addView(t);
        // A blank hint adds no second line, so the head shows the title alone.
        if (!StringsKt.isBlank(hint)) {
            TextView h = new TextView(this);
            h.setText(hint);
            h.setTextSize(10.5f);
            h.setTextColor(-8489882);
            h.setIncludeFontPadding(false);
            h.setMaxLines(2);
            h.setPadding(0, SmsGreetingHelper.dp(this, 4), 0, 0);
            left.addView(h);
        }
        head.addView(left);

        // 右：当前值
        if (!StringsKt.isBlank(value)) {
            TextView v = new TextView(this);
            v.setText(value);
            v.setTextSize(11);
            v.setTextColor(-6647936);
            v.setIncludeFontPadding(false);
            v.setMaxLines(1);
            v.setEllipsize(TextUtils.TruncateAt.END);
            v.setPadding(SmsGreetingHelper.dp(this, 8), 0, 0, 0);
            head.addView(v);
        }
        TextView indicator = new TextView(this);
        indicator.setText("›");
        indicator.setTextSize(16);
        indicator.setTextColor(-6647936);
        indicator.setIncludeFontPadding(false);
        indicator.setPadding(SmsGreetingHelper.dp(this, 4), 0, 0, 0);
        head.addView(indicator);

        LinearLayout detail = new LinearLayout(this);
        detail.setOrientation(LinearLayout.VERTICAL);
        // Starts GONE, matching the BooleanRef below, which starts false; the listener shares both
        // and flips them together on each tap.
        detail.setVisibility(View.GONE);
        detail.setPadding(0, SmsGreetingHelper.dp(this, 9), 0, SmsGreetingHelper.dp(this, 9));

        Ref.BooleanRef expanded = new Ref.BooleanRef();
        head.setOnClickListener(new ToggleSectionListener(expanded, detail, indicator));
        card.addView(head);
        card.addView(detail);

        // 由调用方往详情区里填内容
        regScale.invoke(detail);
        parent.addView(card);
    }

    public static final Button createButton(SettingsActivity act, String text, int textColor, Function0 listener) {
        Button btn = new Button(act);
        btn.setText(text);
        btn.setAllCaps(false);
        btn.setTextSize(11);
        btn.setMaxLines(1);
        btn.setTextColor(textColor);
        btn.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // Text in the one accent color gets its own fixed background; any other text color gets a
        // background made by lightening that color by 0.88.
        int bgColor = textColor == -5034713 ? -597800 : SmsGreetingHelper.lightenColor(textColor, 0.88f);
        btn.setBackground(SmsGreetingHelper.createSimpleRoundedDrawable(bgColor, SmsGreetingHelper.dp(act, 10)));
        btn.setPadding(SmsGreetingHelper.dp(act, 8), SmsGreetingHelper.dp(act, 8), SmsGreetingHelper.dp(act, 8), SmsGreetingHelper.dp(act, 8));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = SmsGreetingHelper.dp(act, 8);
        btn.setLayoutParams(lp);
        // Clicks go through ActionClickListener, which wraps the caller's Function0.
        btn.setOnClickListener(new ActionClickListener(listener, 15));
        return btn;
    }

    public static final Button createFilledButton(SettingsActivity act, String text, Function0 listener) {
        Button btn = new Button(act);
        btn.setText(text);
        btn.setAllCaps(false);
        btn.setTextSize(11);
        btn.setMaxLines(1);
        btn.setTextColor(-1);
        btn.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // The fill is the accent color that createButton treats as a special case; the layout and
        // padding match createButton so the two kinds line up in a detail area.
        btn.setBackground(SmsGreetingHelper.createSimpleRoundedDrawable(-5034713, SmsGreetingHelper.dp(act, 10)));
        btn.setPadding(SmsGreetingHelper.dp(act, 8), SmsGreetingHelper.dp(act, 8), SmsGreetingHelper.dp(act, 8), SmsGreetingHelper.dp(act, 8));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = SmsGreetingHelper.dp(act, 8);
        btn.setLayoutParams(lp);
        btn.setOnClickListener(new ActionClickListener(listener, 16));
        return btn;
    }

    /**
     * The size parameter acts as a bit flag, not a text size; the text size is always 11. A size
     * of 2 or 3 uses the default color, while 0 or 1 uses the given color.
     */
    public static TextView createLabel(SettingsActivity act, String text, int color, int size) {
        // size 的第 2 位置位时忽略 color，改用默认灰色
        int _textColor = (size & 2) != 0 ? -8489882 : color;
        TextView tv = new TextView(act);
        tv.setText(text);
        tv.setTextSize(11);
        tv.setTextColor(_textColor);
        tv.setIncludeFontPadding(false);
        // 3dp converted by hand and rounded; at density 2.75 this gives 3×2.75+0.5 = 8.75, so 8
        // pixels.
        tv.setPadding(0, (int)(3.0f * act.getResources().getDisplayMetrics().density + 0.5f), 0, 0);
        return tv;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grant) {
        super.onRequestPermissionsResult(requestCode, permissions, grant);
        if (requestCode == REQ_NOTIF) {
            // An empty result array, as from an interrupted request, counts as denied.
            boolean ok = grant.length > 0 && grant[0] == PackageManager.PERMISSION_GRANTED;
            // The status line, the toast and the log all report the same outcome.
            notifStatus.setText(ok ? "✅ 通知权限已授权" : "❌ 通知权限被拒绝（可在系统设置里手动开启）");
            Toast.makeText(this, ok ? "通知权限已就绪" : "请在系统设置里允许通知", Toast.LENGTH_SHORT).show();
            Log.i("LanrodorSettings", "通知权限申请结果：" + ok);
        }
    }

    @Override
    public final void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        if (req == RC_RING_SFX && res == RESULT_OK) {
            Uri picked = null;
            if (data != null) {
                // A missing data Intent or a missing extra leaves picked null.
                picked = data.getParcelableExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            }
            // A null pick is stored as an empty string, which onCreate reads as blank and turns
            // back into the default notification sound.
            String uriStr = picked == null ? "" : picked.toString();
            SharedPreferences sp = getSharedPreferences("lanrodor", MODE_PRIVATE);
            sp.edit().putString("sms_tone_uri", uriStr).apply();
            Log.i("LanrodorSettings", "提示音已选择：" + (picked == null ? "系统默认" : picked));
            // The alert is played once after saving, then the page is rebuilt so the tone card
            // shows the new name.
            AlertTonePlayer.playAlert(this);
            recreate();
        }
    }
}
