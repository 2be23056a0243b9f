/*
 * Shows a full-screen call page that can appear over the lock screen and turn the display on, in a
 * mode read from the launching intent's "mode" extra. onCreate and onNewIntent both resolve the
 * mode and number, then hand off to showCallScreen. showCallScreen discards the previous content
 * and builds a new view tree in code: a light secretary page with two pill buttons, or a dark page
 * with round action buttons for other modes. Fields keep the status and meter views of the latest
 * tree, and a main-thread tick runnable is posted once after creation and removed by onDestroy or
 * finishQuietly.
 */
package com.lanrodor.app;

import app.callguard.ActionClickListener;
import app.callguard.ActionTask;
import app.callguard.CallUiTask;
import app.callguard.DpToPx;
import app.callguard.SmsGreetingHelper;
import app.callguard.TickRunnable;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;


public final class CallUiActivity extends Activity {
    /**
     * Points at the 20-bar meter of the most recently built layout; every showCallScreen repoints
     * it, so an older reference goes stale.
     */
    public TextView meterView;  // 电平条
    /**
     * Compared with Objects.equals throughout, so an unlisted value such as "foo" gets the green
     * gradient, the incoming banner, hint and blue status text, and a single hangup button.
     */
    public String mode = "incoming";    // "incoming" | "secretary" | "incall"
    public TextView statusView;  // 状态行
    /**
     * Wall-clock millis of the last build from an intent; reset in both onCreate and onNewIntent.
     */
    public long startTime;

    /**
     * Bound to the main looper so the posted tick runs on the UI thread, where the views held in
     * the fields above may be touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    // 界面创建 400ms 后首次投递，销毁时移除
    public final TickRunnable timeoutRunnable = new TickRunnable(this, 0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These let the page show above the keyguard and wake the screen, so it is visible for a
        // call that arrives while the device is locked.
        setShowWhenLocked(true);
        setTurnScreenOn(true);

        startTime = System.currentTimeMillis();

        Intent intent = getIntent();
        // A missing intent and a missing extra both end at "incoming"; for example, a launch
        // carrying only a number extra shows the normal incoming page.
        mode = intent != null ? intent.getStringExtra("mode") : null;
        if (mode == null) mode = "incoming";
        Intent intent2 = getIntent();
        String num = intent2 != null ? intent2.getStringExtra("number") : null;
        // Falls back to the number held statically by LanrodorInCallService; if that is also null,
        // showCallScreen shows the unknown-number label.
        if (num == null) num = LanrodorInCallService.currentNumber;

        showCallScreen(num);
        // Posted only here and not in onNewIntent, so a re-delivered intent rebuilds the layout
        // without this class posting a second tick.
        handler.postDelayed(timeoutRunnable, 400);
    }

    @Override
    public void onDestroy() {
        try {
            // Drops any pending run so the tick cannot fire against a destroyed activity; a
            // failure is only logged so super.onDestroy still runs.
            handler.removeCallbacks(timeoutRunnable);
        } catch (Throwable e) {
            Log.w("Lanrodor", "已吞异常(见堆栈)", e);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one rather than the launch
        // intent.
        setIntent(intent);
        String newMode = intent != null ? intent.getStringExtra("mode") : null;
        // 未携带 mode 时保留当前模式
        if (newMode != null) mode = newMode;
        // The clock restarts for each new intent, even when the mode stays the same.
        startTime = System.currentTimeMillis();
        String num = intent != null ? intent.getStringExtra("number") : null;
        if (num == null) num = LanrodorInCallService.currentNumber;
        // Rebuilds the whole content view, which also repoints statusView and meterView to the new
        // views.
        showCallScreen(num);
    }

    
    /**
     * Builds a bold, centred text pill with a 22 dp corner radius and 10 dp vertical padding,
     * leaving its width to the caller's layout params. Each dimension goes through the given
     * DpToPx function and is truncated to int. A 1.5 dp outline is drawn only when strokeColor is
     * non-zero, so passing 0 means no outline: the secretary answer pill passes 0, while its
     * hangup pill passes an outline colour.
     */
    public static TextView createPillButton(CallUiActivity activity, DpToPx dp, String text, int bgColor, int textColor, int strokeColor, Function0 onClick) {
        TextView btn = new TextView(activity);
        btn.setText(text);
        btn.setTextSize(13f);
        btn.setTextColor(textColor);
        Typeface tf = btn.getTypeface(); btn.setTypeface(tf, Typeface.BOLD);
        btn.setGravity(Gravity.CENTER);
        int pillR = ((Number) dp.invoke(22f)).intValue();
        int padH = ((Number) dp.invoke(10f)).intValue();
        int strokeW = strokeColor != 0 ? ((Number) dp.invoke(1.5f)).intValue() : 0;
        GradientDrawable d = new GradientDrawable();
        d.setColor(bgColor);
        d.setCornerRadius(pillR);
        if (strokeW > 0) d.setStroke(strokeW, strokeColor);
        btn.setBackground(d);
        btn.setPadding(0, padH, 0, padH);
        btn.setClickable(true);
        // The click is routed through ActionClickListener, which wraps the supplied function.
        btn.setOnClickListener(new ActionClickListener(onClick, 1));
        return btn;
    }

    
    /**
     * Replaces the content view with a tree chosen by mode. "secretary" builds its own light page
     * and returns early. Every other mode falls through to the dark page, where "incoming" and
     * "incall" select the gradient, texts and buttons. In both pages a null or blank number is
     * shown as the unknown-number label.
     */
    public void showCallScreen(String number) {
        // mode: "incoming" | "secretary" | "incall"
        boolean isIncoming = Objects.equals(mode, "incoming");
        // Used by the dark page; the secretary page builds its own helper with a different second
        // argument.
        DpToPx dp = new DpToPx(this, 0);
        LinearLayout root;
        LinearLayout actions;

        if (Objects.equals(mode, "secretary")) {
            // === 秘书代接 ===
            DpToPx dp2 = new DpToPx(this, 1);
            LinearLayout screen = new LinearLayout(this);
            screen.setOrientation(LinearLayout.VERTICAL);
            screen.setGravity(Gravity.CENTER_HORIZONTAL);
            screen.setBackgroundColor(0xFFF6E9D6);
            {
                int h = ((Number) dp2.invoke(20f)).intValue();
                int t = ((Number) dp2.invoke(22f)).intValue();
                int b = ((Number) dp2.invoke(30f)).intValue();
                screen.setPadding(h, t, h, b);
            }

            // header: logo + 拦接宝 + 守护中
            LinearLayout header = new LinearLayout(this);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            // logo（加载失败则不显示）
            try {
                ImageView logoIv = new ImageView(this);
                logoIv.setImageResource(R.drawable.logo_lanjiebao);
                logoIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(((Number) dp2.invoke(34f)).intValue(), ((Number) dp2.invoke(34f)).intValue());
                logoIv.setLayoutParams(lp);
                header.addView(logoIv);
            } catch (Throwable ignored) {}
            TextView name = new TextView(this);
            name.setText("拦接宝");
            name.setTextSize(13f);
            name.setTextColor(0xFF4A463C);
            name.setTypeface(name.getTypeface(), Typeface.BOLD);
            {
                int ml = ((Number) dp2.invoke(9f)).intValue();
                name.setPadding(ml, 0, 0, 0);
            }
            header.addView(name);
            // spacer
            View hspacer = new View(this);
            // A zero-width view with weight 1 takes all the spare width, pushing the shield pill
            // to the right end of the header.
            header.addView(hspacer, new LinearLayout.LayoutParams(0, 1, 1f));
            // 守护中 pill
            TextView shield = new TextView(this);
            shield.setText("● 守护中");
            shield.setTextSize(10f);
            shield.setTextColor(0xFF35543A);
            shield.setTypeface(shield.getTypeface(), Typeface.BOLD);
            // The background and the outline are lighter mixes of the same green, at factors 0.88
            // and 0.55, built by SmsGreetingHelper.
            int sbg = SmsGreetingHelper.lightenColor(0xFF3D6941, 0.88f);
            int spillR = ((Number) dp2.invoke(20f)).intValue();
            int sstrokeW = ((Number) dp2.invoke(1.5f)).intValue();
            int sstroke = SmsGreetingHelper.lightenColor(0xFF3D6941, 0.55f);
            GradientDrawable sd = SmsGreetingHelper.createRoundedDrawable(sbg, spillR, sstrokeW, sstroke);
            shield.setBackground(sd);
            {
                int sh = ((Number) dp2.invoke(10f)).intValue();
                int sv = ((Number) dp2.invoke(5f)).intValue();
                shield.setPadding(sh, sv, sh, sv);
            }
            header.addView(shield);
            {
                // -1 is MATCH_PARENT; the header row is fixed at 36 dp high so the 34 dp logo fits
                // inside it.
                LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(-1, ((Number) dp2.invoke(36f)).intValue());
                screen.addView(header, hp);
            }

            // spacer
            screen.addView(SmsGreetingHelper.createSpacer(this, 8f));

            // title: 陌生来电
            TextView title = new TextView(this);
            title.setText("陌生来电");
            title.setTextSize(15f);
            title.setTextColor(0xFF4A463C);
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
            title.setGravity(Gravity.CENTER);
            screen.addView(title, new LinearLayout.LayoutParams(-1, -2));

            // phone number
            TextView phoneTv = new TextView(this);
            // Blank covers empty and whitespace-only text, so a number of "  " also shows the
            // unknown-number label.
            String numText = number == null || StringsKt.isBlank(number) ? "未知号码" : number;
            phoneTv.setText(numText);
            phoneTv.setTextSize(13f);
            phoneTv.setTextColor(0xFF7E7466);
            phoneTv.setTypeface(phoneTv.getTypeface(), Typeface.BOLD);
            phoneTv.setGravity(Gravity.CENTER);
            // Tabular figures give every digit the same width.
            phoneTv.setFontFeatureSettings("tnum");
            {
                int pt = ((Number) dp2.invoke(6f)).intValue();
                phoneTv.setPadding(0, pt, 0, 0);
            }
            screen.addView(phoneTv, new LinearLayout.LayoutParams(-1, -2));

            screen.addView(SmsGreetingHelper.createShieldView(this, 86f));

            // status text
            TextView statusTv = new TextView(this);
            statusTv.setText("拦接宝正在替你代接");
            statusTv.setTextSize(16f);
            statusTv.setTextColor(0xFFB32D27);
            statusTv.setTypeface(statusTv.getTypeface(), Typeface.BOLD);
            statusTv.setGravity(Gravity.CENTER);
            {
                int pt = ((Number) dp2.invoke(8f)).intValue();
                statusTv.setPadding(0, pt, 0, 0);
            }
            screen.addView(statusTv, new LinearLayout.LayoutParams(-1, -2));

            // hint text
            TextView hint = new TextView(this);
            hint.setText("手机未响铃 · 已给对方发说明短信（通话音频无法注入对端，见设置说明）");
            hint.setTextSize(10f);
            hint.setTextColor(0xFF7E7466);
            hint.setGravity(Gravity.CENTER);
            hint.setLineSpacing(((Number) dp2.invoke(4f)).intValue(), 1f);
            {
                int pt = ((Number) dp2.invoke(8f)).intValue();
                hint.setPadding(0, pt, 0, 0);
            }
            screen.addView(hint, new LinearLayout.LayoutParams(-1, -2));

            // spacer
            screen.addView(SmsGreetingHelper.createSpacer(this, 8f));

            // card: 正在做的事
            LinearLayout card = SmsGreetingHelper.createCard(this, 0xFFB32D27);
            // Children go into the body returned by getCardBody rather than into the card itself,
            // so the 9 dp padding surrounds the text.
            LinearLayout cardBody = SmsGreetingHelper.getCardBody(card);
            {
                int pad = ((Number) dp2.invoke(9f)).intValue();
                cardBody.setPadding(pad, pad, pad, pad);
            }
            cardBody.addView(SmsGreetingHelper.createTitleText(this, "正在做的事", 0xFF4A463C));
            String[] steps = {"① 播放提示语（本机代接）", "② 采集对方留言（约 30 秒）", "③ 结束后记进〔留言中心〕"};
            for (String s : steps) {
                // Each step becomes its own note line, stacked in array order.
                cardBody.addView(SmsGreetingHelper.createNoteText(this, s, 0, 12));
            }
            screen.addView(card);

            // status line
            TextView status2 = new TextView(this);
            // No text is set here; statusView points at this view so its text can be filled in
            // later.
            status2.setTextSize(10f);
            status2.setTextColor(0xFF7E7466);
            status2.setTypeface(status2.getTypeface(), Typeface.BOLD);
            status2.setGravity(Gravity.CENTER);
            {
                int pt = ((Number) dp2.invoke(8f)).intValue();
                status2.setPadding(0, pt, 0, 0);
            }
            statusView = status2;
            screen.addView(status2, new LinearLayout.LayoutParams(-1, -2));

            // VU meter line（20 格）
            int meterColor = 0xFF3D6941;
            // Twenty empty bar glyphs form the idle meter.
            String bars20 = StringsKt.repeat("▯", 20);
            TextView meter2 = new TextView(this);
            meter2.setText(bars20);
            meter2.setTextSize(10.5f);
            meter2.setTextColor(meterColor);
            meter2.setLetterSpacing(0.1f);
            meter2.setGravity(Gravity.CENTER);
            {
                int pt = ((Number) dp2.invoke(6f)).intValue();
                meter2.setPadding(0, pt, 0, 0);
            }
            meterView = meter2;
            screen.addView(meter2, new LinearLayout.LayoutParams(-1, -2));

            // spacer
            screen.addView(new View(this), new LinearLayout.LayoutParams(-1, 0, 1f));

            // bottom actions: dual pill buttons
            LinearLayout dualRow = new LinearLayout(this);
            dualRow.setOrientation(LinearLayout.HORIZONTAL);
            dualRow.setGravity(Gravity.CENTER);
            // 左：接听
            TextView btnAnswer = createPillButton(this, dp2, "接听", 0xFF3D6941, 0xFFFFFFFF, 0, new ActionTask(this, number, 1));
            LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(0, ((Number) dp2.invoke(44f)).intValue(), 1f);
            la.rightMargin = ((Number) dp2.invoke(12f)).intValue();
            dualRow.addView(btnAnswer, la);
            // 右：挂断
            TextView btnHangup = createPillButton(this, dp2, "挂断", 0xFFFFF9EF, 0xFF4A463C, 0xFFE3D6C1, new CallUiTask(this, 4));
            dualRow.addView(btnHangup, new LinearLayout.LayoutParams(0, ((Number) dp2.invoke(44f)).intValue(), 1f));
            screen.addView(dualRow, new LinearLayout.LayoutParams(-1, -2));

            // Returning here skips the dark-page build below.
            setContentView(screen);
            return;
        }

        // === 普通来电页 / 通话中页 ===
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Incoming gets a brown gradient and any other mode reaching here gets the green one; both
        // run from top-left to bottom-right.
        int[] gradColors = isIncoming
                ? new int[]{0xFF2E2823, 0xFF211C18}
                : new int[]{0xFF26332A, 0xFF1B2620};
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, gradColors);
        bg.setCornerRadius(Resources.getSystem().getDisplayMetrics().density * 0f);
        root.setBackground(bg);
        {
            int h = ((Number) dp.invoke(30f)).intValue();
            int t = ((Number) dp.invoke(26f)).intValue();
            int b = ((Number) dp.invoke(40f)).intValue();
            root.setPadding(h, t, h, b);
        }

        // Banner text
        TextView banner = new TextView(this);
        String bannerText;
        if (Objects.equals(mode, "secretary")) {
            bannerText = "拦接宝 · 正在为您代接";
        } else if (Objects.equals(mode, "incall")) {
            bannerText = "拦接宝 · 通话中";
        } else {
            bannerText = "拦接宝 · 来电";
        }
        banner.setText(bannerText);
        banner.setTextSize(11f);
        banner.setTextColor(0xFFFFFFFF);
        Typeface bTf = banner.getTypeface(); banner.setTypeface(bTf, Typeface.BOLD);
        banner.setAlpha(0.95f);
        banner.setGravity(Gravity.CENTER);
        root.addView(banner);

        // Avatar
        TextView avatar = new TextView(this);
        avatar.setText(Objects.equals(mode, "secretary") ? "🎙" : "👤");
        avatar.setTextSize(39f);
        avatar.setGravity(Gravity.CENTER);
        int avR = ((Number) dp.invoke(60f)).intValue();
        GradientDrawable avBg = new GradientDrawable();
        // The 0x1F alpha gives a faint translucent white disc, and a 60 dp radius on a 120 dp
        // square makes it a circle.
        avBg.setColor(0x1FFFFFFF);
        avBg.setCornerRadius(avR);
        avatar.setBackground(avBg);
        LinearLayout.LayoutParams al = new LinearLayout.LayoutParams(((Number) dp.invoke(120f)).intValue(), ((Number) dp.invoke(120f)).intValue());
        al.topMargin = ((Number) dp.invoke(14f)).intValue();
        root.addView(avatar, al);

        // Number
        TextView numTv = new TextView(this);
        numTv.setText(number == null || StringsKt.isBlank(number) ? "未知号码" : number);
        numTv.setTextSize(28.5f);
        numTv.setTextColor(0xFFFFFFFF);
        numTv.setTypeface(numTv.getTypeface(), Typeface.BOLD);
        numTv.setGravity(Gravity.CENTER);
        {
            int nt = ((Number) dp.invoke(14f)).intValue();
            numTv.setPadding(0, nt, 0, 0);
        }
        root.addView(numTv, new LinearLayout.LayoutParams(-1, -2));

        // Description / hint text
        TextView hint = new TextView(this);
        String hintText;
        if (Objects.equals(mode, "secretary")) {
            hintText = "陌生号码未响铃，已由秘书接听并播放你的留言提示。听完对方来意后会把内容通知你。";
        } else if (Objects.equals(mode, "incall")) {
            // In-call shows an empty hint, but the view is still added and keeps its 14 dp top
            // padding.
            hintText = "";
        } else {
            hintText = "这个号码在白名单 / 通讯录中，正常转给您接听。";
        }
        hint.setText(hintText);
        hint.setTextSize(10f);
        hint.setTextColor(0xFFE0D5C2);
        hint.setGravity(Gravity.CENTER);
        hint.setLineSpacing(((Number) dp.invoke(4f)).intValue(), 1f);
        {
            int hpt = ((Number) dp.invoke(14f)).intValue();
            hint.setPadding(0, hpt, 0, 0);
        }
        root.addView(hint, new LinearLayout.LayoutParams(-1, -2));

        // Status line
        TextView status = new TextView(this);
        status.setTextSize(12f);
        status.setTypeface(status.getTypeface(), Typeface.BOLD);
        status.setGravity(Gravity.CENTER);
        {
            int spt = ((Number) dp.invoke(18f)).intValue();
            status.setPadding(0, spt, 0, 0);
        }
        // This rebuild's status view replaces the one held from any earlier layout.
        statusView = status;
        root.addView(status, new LinearLayout.LayoutParams(-1, -2));

        // VU meter line（仅秘书代接时加入页面）
        int meterColor = 0xFFA8C9A8;
        String bars20 = StringsKt.repeat("▯", 20);
        TextView meter = new TextView(this);
        meter.setText(bars20);
        meter.setTextSize(14f);
        meter.setTextColor(meterColor);
        meter.setLetterSpacing(0.1f);
        meter.setGravity(Gravity.CENTER);
        {
            int mpt = ((Number) dp.invoke(8f)).intValue();
            meter.setPadding(0, mpt, 0, 0);
        }
        meterView = meter;
        if (Objects.equals(mode, "secretary")) {
            root.addView(meter, new LinearLayout.LayoutParams(-1, -2));
        }

        // Styling is applied after the view is already in the tree; in-call starts at 00:00 in the
        // larger 16.5 sp size.
        if (Objects.equals(mode, "incall")) {
            status.setTextSize(16.5f);
            status.setTextColor(0xFFA8C9A8);
            status.setText("通话中 00:00");
        } else if (Objects.equals(mode, "secretary")) {
            status.setTextColor(0xFFA8C9A8);
            status.setText("对方说话：等待中…");
        } else {
            status.setTextColor(0xFF8AB4F8);
            status.setText("白名单 · 正常响铃");
        }

        // Spacer
        root.addView(new View(this), new LinearLayout.LayoutParams(-1, 0, 1f));

        // Actions
        actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.CENTER);

        // Incoming gets hangup and answer with a 34 dp gap between them; any other mode reaching
        // here gets a single hangup button.
        if (Objects.equals(mode, "incoming")) {
            LinearLayout hangup = createActionButton(this, dp, "✕", "挂断", 0xFFA8322A, new CallUiTask(this, 3));
            LinearLayout.LayoutParams hl = new LinearLayout.LayoutParams(-2, -2);
            hl.rightMargin = ((Number) dp.invoke(34f)).intValue();
            actions.addView(hangup, hl);
            LinearLayout answer = createActionButton(this, dp, "✆", "接听", 0xFF426C48, new ActionTask(this, number, 0));
            actions.addView(answer, new LinearLayout.LayoutParams(-2, -2));
        } else if (Objects.equals(mode, "secretary")) {
            LinearLayout hangup2 = createActionButton(this, dp, "✕", "挂断", 0xFFA8322A, new CallUiTask(this, 0));
            LinearLayout.LayoutParams hl2 = new LinearLayout.LayoutParams(-2, -2);
            hl2.rightMargin = ((Number) dp.invoke(34f)).intValue();
            actions.addView(hangup2, hl2);
            LinearLayout meRepeat = createActionButton(this, dp, "🔊", "我来说（接管）", 0xFF385C58, new CallUiTask(this, 1));
            actions.addView(meRepeat, new LinearLayout.LayoutParams(-2, -2));
        } else {
            LinearLayout hangup3 = createActionButton(this, dp, "✕", "挂断", 0xFFA8322A, new CallUiTask(this, 2));
            actions.addView(hangup3, new LinearLayout.LayoutParams(-2, -2));
        }

        root.addView(actions);
        setContentView(root);
    }

    
    /**
     * Builds a vertical column holding a 76 dp square icon with a 38 dp corner radius, half its
     * side, so it renders as a circle. A small label sits 10 dp below the icon. The listener is
     * set on the column, so a tap on the label also triggers onClick.
     */
    public static LinearLayout createActionButton(CallUiActivity activity, DpToPx dp, String icon, String label, int bg, Function0 onClick) {
        LinearLayout col = new LinearLayout(activity);
        col.setOrientation(LinearLayout.VERTICAL);
        col.setGravity(Gravity.CENTER);

        TextView btn = new TextView(activity);
        btn.setText(icon);
        btn.setTextSize(21f);
        btn.setTextColor(0xFFFFFFFF);
        btn.setGravity(Gravity.CENTER);
        int rad = ((Number) dp.invoke(38f)).intValue();
        GradientDrawable d = new GradientDrawable();
        d.setColor(bg);
        d.setCornerRadius(rad);
        btn.setBackground(d);
        col.addView(btn, new LinearLayout.LayoutParams(((Number) dp.invoke(76f)).intValue(), ((Number) dp.invoke(76f)).intValue()));

        TextView lbl = new TextView(activity);
        lbl.setText(label);
        lbl.setTextSize(10f);
        lbl.setTextColor(0xFFFFFFFF);
        lbl.setAlpha(0.85f);
        lbl.setGravity(Gravity.CENTER);
        {
            int lt = ((Number) dp.invoke(10f)).intValue();
            lbl.setPadding(0, lt, 0, 0);
        }
        col.addView(lbl);

        col.setClickable(true);
        col.setOnClickListener(new ActionClickListener(onClick, 2));
        return col;
    }

    // 停止定时任务并关闭页面
    public static void finishQuietly(CallUiActivity act) {
        // A failure to remove the callback is logged and swallowed so finish still runs; onDestroy
        // later removes the same callback again, which has no further effect.
        try {
            act.handler.removeCallbacks(act.timeoutRunnable);
        } catch (Throwable e) {
            Log.w("Lanrodor", "已吞异常(见堆栈)", e);
        }
        act.finish();
    }
}
