/*
 * Shows one of two SMS record stores, chosen by tab: spam records or the "sms_review" records.
 * Each record is a card with per-item actions, a batch row for selection work, and controls for
 * filter strength and retention days. onCreate builds the fixed controls once, calls refreshList
 * to fill the list from storage, and then starts a RefreshTask thread. tab and selectedIds are
 * public state that the task and action classes read and change. refreshList rebuilds the stats
 * line and every card from scratch, so a change becomes visible only when refreshList runs again.
 */
package com.lanrodor.app;

import app.callguard.ActionClickListener;
import app.callguard.ActivityAction;
import app.callguard.BatchActionTask;
import app.callguard.CallStats;
import app.callguard.ClickAction;
import app.callguard.ClickDispatcher;
import app.callguard.ClickHandler;
import app.callguard.DeferredAction;
import app.callguard.RefreshTask;
import app.callguard.SmsGreetingHelper;
import app.callguard.SmsItem;
import app.callguard.SmsActionTask;
import app.callguard.SmsRecords;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 垃圾短信箱：垃圾（含诈骗）与待确认两个标签页，逐条或批量恢复、删除，设置拦截强度与保存期限。
 */
public final class SmsBoxActivity extends Activity {

    /**
     * The only named tab. Any other value of tab selects the review store.
     */
    public static final int TAB_TRASH = 0;

    /** Selected records by boxTs. */
    public final LinkedHashSet<Long> selectedIds = new LinkedHashSet<>();
    /** 0 spam, 1 review. */
    public int tab = TAB_TRASH;
    /**
     * The only container refreshList clears. Every other view is built once in onCreate.
     */
    public LinearLayout listBox;
    /**
     * Rewritten on each refreshList with the counts, the current tab and the number of selected
     * records.
     */
    public TextView statsText;
    /** Batch restore / delete / select, for the spam archive only. */
    private LinearLayout batch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        LinearLayout box = SmsGreetingHelper.createPageContainer(this);
        scroll.addView(box);
        box.addView(SmsGreetingHelper.createTitleText(this, "垃圾短信箱", -11909572));
        statsText = SmsGreetingHelper.createNoteText(this, "", 0, 12);
        box.addView(statsText);
        LinearLayout tabs = new LinearLayout(this);
        // The tab switches and the batch row below share BatchActionTask: kinds 2 and 3 here,
        // kinds 0 and 1 for restore and delete.
        tabs.addView(button("垃圾短信", -5034713, new ActionClickListener(new BatchActionTask(this, 2), 17)));
        tabs.addView(button("待确认", -12752575, new ActionClickListener(new BatchActionTask(this, 3), 17)));
        box.addView(tabs);
        batch = new LinearLayout(this);
        batch.addView(button("恢复所选", -12752575, new ActionClickListener(new BatchActionTask(this, 0), 18)));
        batch.addView(button("删除所选", -5034713, new ActionClickListener(new BatchActionTask(this, 1), 18)));
        // tabIds runs at click time, so "select all" passes the boxTs of every record currently
        // stored for the tab, not a list captured in onCreate. The clear button passes an empty
        // list with the flag set to true.
        batch.addView(button("全选", -6647936, v -> new ActivityAction(false, this, tabIds(), 3).invoke()));
        batch.addView(button("清空", -6647936, v -> new ActivityAction(true, this, new ArrayList<Long>(), 3).invoke()));
        box.addView(batch);
        listBox = new LinearLayout(this);
        listBox.setOrientation(LinearLayout.VERTICAL);
        box.addView(listBox);

        // Read once here from the "lanrodor" preferences. It defaults to "STANDARD" when nothing
        // is stored.
        String strength = getSharedPreferences("lanrodor", MODE_PRIVATE).getString("sms_strength", "STANDARD");
        String[][] levels = {{"LENIENT", "宽松"}, {"STANDARD", "标准"}, {"STRICT", "严格"}};
        String strengthWord = strength;
        // Maps the stored code to its label, for example "STRICT" to "严格". An unknown stored value
        // is shown as it is.
        for (String[] level : levels) if (level[0].equals(strength)) strengthWord = level[1];
        // This note shows the strength as of onCreate. refreshList does not rewrite it.
        box.addView(SmsGreetingHelper.createNoteText(this, "拦截强度（当前 " + strengthWord + "）", 0, 12));
        LinearLayout strengths = new LinearLayout(this);
        for (String[] level : levels) {
            strengths.addView(button(level[1], -12752575, new ActionClickListener(new ClickAction(this, level[0], level[1], 2), 19)));
        }
        box.addView(strengths);
        // Like the strength note, this label is fixed at onCreate time.
        box.addView(SmsGreetingHelper.createNoteText(this, "保存期限（当前 " + expireLabel(SmsRecords.getExpireDays(this)) + "）", 0, 12));
        LinearLayout expiries = new LinearLayout(this);
        for (Object days : SmsRecords.EXPIRE_OPTIONS) {
            // Each option is unboxed as an Integer, so a non-Integer element would throw
            // ClassCastException here.
            int d = (Integer) days;
            expiries.addView(button(expireLabel(d), -6647936, new ActionClickListener(new DeferredAction(this, d, expireLabel(d), 1), 19)));
        }
        box.addView(expiries);
        box.addView(button("返回", -6647936, new ClickDispatcher(4, this)));
        setContentView(scroll);
        refreshList();
        new Thread(new RefreshTask(this, 0)).start();
    }

    /**
     * Negative means no expiry. For example, -1 gives "永久", while 30 gives "30 天" and 0 gives "0
     * 天".
     */
    private static String expireLabel(int days) {
        return days < 0 ? "永久" : days + " 天";
    }

    private Button button(String text, int color, View.OnClickListener listener) {
        Button b = SmsGreetingHelper.createTintButton(this, text, color, listener);
        // Zero width, wrap-content height (-2) and weight 1 make every button in a row take an
        // equal share of the width.
        b.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        return b;
    }

    /**
     * Reloads from storage on every call, so refreshList and tabIds always see the current
     * records.
     */
    private List records() {
        return tab == TAB_TRASH ? SmsRecords.getSpamRecords(this) : SmsRecords.loadRecords(this, "sms_review");
    }

    private ArrayList<Long> tabIds() {
        ArrayList<Long> ids = new ArrayList<>();
        // The ids follow the record list's order. Duplicates in that list are kept here and
        // collapse only if added to the LinkedHashSet.
        for (Object o : records()) ids.add(((SmsItem) o).boxTs);
        return ids;
    }

    /**
     * Touches views, so it must run on the UI thread.
     */
    public void refreshList() {
        CallStats stats = SmsRecords.getSpamStats(this);
        statsText.setText("今日拦截 " + stats.today + " · 本月 " + stats.month + " · 累计 " + stats.total + " · 诈骗占比 " + stats.fraudRatio + "%"
                + "\n当前：" + (tab == TAB_TRASH ? "垃圾短信" : "待确认") + " · 已选 " + selectedIds.size() + " 条");
        // The batch row is hidden on the review tab, but the selection count in the stats line
        // still shows.
        batch.setVisibility(tab == TAB_TRASH ? View.VISIBLE : View.GONE);
        listBox.removeAllViews();
        List items = records();
        for (Object o : items) {
            SmsItem item = (SmsItem) o;
            // Selection is keyed by boxTs. A selected card gets both a tinted card and the ☑ mark
            // in its title.
            LinearLayout card = SmsGreetingHelper.createCard(this, selectedIds.contains(item.boxTs) ? -5034713 : 0);
            LinearLayout body = SmsGreetingHelper.getCardBody(card);
            body.addView(SmsGreetingHelper.createTitleText(this, (selectedIds.contains(item.boxTs) ? "☑ " : "☐ ") + item.sender + " · " + item.cate, -11909572));
            body.addView(SmsGreetingHelper.createNoteText(this, DateFormat.format("MM-dd HH:mm", item.ts) + " · " + item.reason, 0, 12));
            body.addView(SmsGreetingHelper.createNoteText(this, item.body, -12752575, 8));
            LinearLayout actions = new LinearLayout(this);
            // Trash cards get SmsActionTask kinds 0 and 1, while review cards get kinds 2, 3 and
            // 4. Each task holds the item it was built for.
            if (tab == TAB_TRASH) {
                actions.addView(button("恢复并信任", -12752575, new ActionClickListener(new SmsActionTask(this, item, 0), 20)));
                actions.addView(button("删除", -5034713, new ActionClickListener(new SmsActionTask(this, item, 1), 20)));
            } else {
                actions.addView(button("加白名单", -12752575, new ActionClickListener(new SmsActionTask(this, item, 2), 20)));
                actions.addView(button("确认垃圾", -5034713, new ActionClickListener(new SmsActionTask(this, item, 3), 20)));
                actions.addView(button("忽略", -6647936, new ActionClickListener(new SmsActionTask(this, item, 4), 20)));
            }
            body.addView(actions);
            // A tap on the card body, outside its buttons, goes to ClickHandler kind 2 with this
            // item.
            card.setOnClickListener(new ClickHandler(this, item, 2));
            listBox.addView(card);
        }
        // An empty store leaves only this note in the list.
        if (items.isEmpty()) listBox.addView(SmsGreetingHelper.createNoteText(this, "这里是空的", 0, 12));
    }
}
