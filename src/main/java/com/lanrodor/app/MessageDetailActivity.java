/*
 * Shows one recorded message, taken from the launching intent's extras (number, ts, sec,
 * transcript, src), as a scrolling column of rows followed by action buttons. A play button
 * appears only when audioFile finds an existing recording for the same number and time in the
 * knock log. The number, call time and the two list buttons are kept in public fields so the
 * MessageActionTask instances and the static refreshButtonLabels can reach them.
 * refreshButtonLabels relabels the whitelist and blacklist buttons from the current list state, so
 * it works only after onCreate has created those buttons.
 */
package com.lanrodor.app;

import app.callguard.ActionClickListener;
import app.callguard.CallHelper;
import app.callguard.CallRules;
import app.callguard.ClickHandler;
import app.callguard.LogItem;
import app.callguard.MessageActionTask;
import app.callguard.SmsGreetingHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;

import kotlin.text.StringsKt;

/**
 * 留言详情：号码、时间、时长、留言文字与来源，可回拨、加白、拉黑/移出黑名单、删除、播放录音。
 */
public final class MessageDetailActivity extends Activity {

    /**
     * After onCreate this is never null, because a missing "number" extra becomes the empty
     * string.
     */
    public String number = "";
    /**
     * Epoch milliseconds from the "ts" extra, or 0 when it is missing. Together with number, it is
     * the key audioFile uses to find the log entry.
     */
    public long callTime;
    /**
     * Both buttons stay null until onCreate creates them, and refreshButtonLabels dereferences
     * them without a check.
     */
    public Button whitelistButton;
    public Button blacklistButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String n = in.getStringExtra("number");
        number = n != null ? n : "";
        callTime = in.getLongExtra("ts", 0L);
        int seconds = in.getIntExtra("sec", 0);
        String transcript = in.getStringExtra("transcript");
        String source = in.getStringExtra("src");
        ScrollView scroll = new ScrollView(this);
        LinearLayout box = SmsGreetingHelper.createPageContainer(this);
        scroll.addView(box);
        box.addView(SmsGreetingHelper.createTitleText(this, "留言详情", -11909572));
        box.addView(SmsGreetingHelper.createKeyValueRow(this, "号码", number, 0, 24));
        // A missing "ts" gives 0, so the row shows the epoch start in local time.
        box.addView(SmsGreetingHelper.createKeyValueRow(this, "时间", DateFormat.format("yyyy-MM-dd HH:mm", callTime).toString(), 0, 24));
        box.addView(SmsGreetingHelper.createKeyValueRow(this, "时长", seconds + " 秒", 0, 24));
        box.addView(SmsGreetingHelper.createKeyValueRow(this, "来源", source == null ? "" : source, 0, 24));
        // A null transcript, or one that is only whitespace, shows the placeholder note instead.
        box.addView(SmsGreetingHelper.createNoteText(this, transcript == null || StringsKt.isBlank(transcript) ? "（没有留言文字）" : transcript, -12752575, 8));
        File audio = audioFile();
        if (audio != null) {
            // This button is added only when a recording file was found, so messages without audio
            // show no play control.
            box.addView(SmsGreetingHelper.createTintButton(this, "▶ 播放录音", -12752575, new ClickHandler(this, audio, 1)));
        }
        // Each action wraps its own MessageActionTask kind (0 to 3) in an ActionClickListener, and
        // the task receives this activity to read number and callTime.
        box.addView(SmsGreetingHelper.createTintButton(this, "回拨", -12752575, new ActionClickListener(new MessageActionTask(this, 0), 12)));
        whitelistButton = SmsGreetingHelper.createTintButton(this, "加白名单", -12752575, new ActionClickListener(new MessageActionTask(this, 1), 12));
        box.addView(whitelistButton);
        blacklistButton = SmsGreetingHelper.createTintButton(this, "拉黑", -5034713, new ActionClickListener(new MessageActionTask(this, 2), 13));
        box.addView(blacklistButton);
        box.addView(SmsGreetingHelper.createTintButton(this, "删除", -6647936, new ActionClickListener(new MessageActionTask(this, 3), 13)));
        setContentView(scroll);
        // Runs after setContentView, once both list buttons exist. It immediately replaces the
        // initial texts given above with the current list state.
        refreshButtonLabels(this);
    }

    /** The recording of this message: the audio of the log entry with the same time and number, when it exists. */
    private File audioFile() {
        // Scans the whole knock log in order. The first entry whose timestamp and number both
        // match and whose audio path is non-blank decides the result. If that entry's file is
        // gone, the method returns null without looking at later entries.
        for (Object o : CallHelper.loadKnockLog(this)) {
            LogItem item = (LogItem) o;
            if (item.timestamp == callTime && item.number.equals(number) && !StringsKt.isBlank(item.audio)) {
                File f = new File(item.audio);
                return f.exists() ? f : null;
            }
        }
        return null;
    }

    /**
     * Sets each button's text from the live whitelist and blacklist lookups on a.number. Because
     * it is public and static, any holder of the activity can call it again after a list changes.
     */
    public static void refreshButtonLabels(MessageDetailActivity a) {
        a.whitelistButton.setText(CallHelper.isWhitelisted(a, a.number) ? "已在白名单" : "加白名单");
        a.blacklistButton.setText(CallRules.isBlacklisted(a, a.number) ? "移出黑名单" : "拉黑");
    }
}
