/*
 * Lists call applications from the knock log as cards, one per number, each showing contact name,
 * time, apply status and message text with approve, reject and reply buttons. Tapping a card
 * passes the entry's number, time, duration, text and source to MessageClickListener. renderList
 * clears listBox before adding cards, so calling it again redraws the list without duplicates. An
 * empty-state note is added when no card was built.
 */
package com.lanrodor.app;

import app.callguard.ActionClickListener;
import app.callguard.ActivityAction;
import app.callguard.CallHelper;
import app.callguard.ContactNameLookup;
import app.callguard.LogItem;
import app.callguard.MessageClickListener;
import app.callguard.MessageReplyTask;
import app.callguard.SmsGreetingHelper;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashSet;
import java.util.Set;

import kotlin.text.StringsKt;

/**
 * 留言中心：按号码列出来电申请（取留言记录里每个号码最新的一条），可通过、拒绝、短信回复，点开看详情。
 */
public final class MessageCenterActivity extends Activity {

    public LinearLayout listBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        LinearLayout box = SmsGreetingHelper.createPageContainer(this);
        scroll.addView(box);
        box.addView(SmsGreetingHelper.createTitleText(this, "留言中心", -11909572));
        listBox = new LinearLayout(this);
        listBox.setOrientation(LinearLayout.VERTICAL);
        box.addView(listBox);
        setContentView(SmsGreetingHelper.createBottomNav(this, scroll, 1));
        renderList();
    }

    public void renderList() {
        listBox.removeAllViews();
        // Holds every number that got a card, so the first entry met for a number in
        // loadKnockLog's order wins.
        Set<String> seen = new HashSet<>();
        for (Object o : CallHelper.loadKnockLog(this)) {
            LogItem item = (LogItem) o;
            // Greeting SMS the app sent (SMS_OUT, SMS_FAIL) are not the caller's application.
            if (item.source.startsWith("SMS_") || StringsKt.isBlank(item.number) || !seen.add(item.number)) continue;
            String name = ContactNameLookup.lookupContactName(this, item.number);
            String status = CallHelper.getApplyStatus(this, item.number);
            LinearLayout card = SmsGreetingHelper.createCard(this, 0);
            LinearLayout body = SmsGreetingHelper.getCardBody(card);
            body.addView(SmsGreetingHelper.createTitleText(this, (StringsKt.isBlank(name) ? "" : name + " ") + item.number, -11909572));
            body.addView(SmsGreetingHelper.createNoteText(this, DateFormat.format("MM-dd HH:mm", item.timestamp) + " · " + status, 0, 12));
            body.addView(SmsGreetingHelper.createNoteText(this, StringsKt.isBlank(item.text) ? "（没有留言）" : item.text, -12752575, 8));
            LinearLayout actions = new LinearLayout(this);
            // The whitelist state is captured when the card is built, so it stays fixed until
            // renderList runs again.
            actions.addView(button("通过", -12752575, new ActionClickListener(new ActivityAction(CallHelper.isWhitelisted(this, item.number), this, item.number, 1), 11)));
            actions.addView(button("拒绝", -5034713, new ActionClickListener(new MessageReplyTask(this, item.number, 0), 11)));
            actions.addView(button("回复", -6647936, new ActionClickListener(new MessageReplyTask(this, item.number, 1), 11)));
            body.addView(actions);
            card.setOnClickListener(new MessageClickListener(this, item.number, item.timestamp, item.seconds, item.text, item.source));
            listBox.addView(card);
        }
        // seen gains a number only when its card is built, so an empty set means no cards were
        // added.
        if (seen.isEmpty()) listBox.addView(SmsGreetingHelper.createNoteText(this, "还没有来电申请", 0, 12));
    }

    private Button button(String text, int color, View.OnClickListener listener) {
        Button b = SmsGreetingHelper.createTintButton(this, text, color, listener);
        // Zero width with weight 1 and wrap-content height makes the three buttons share the row
        // equally.
        b.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        return b;
    }
}
