/*
 * Bundles four confirm actions into one Function0 whose invoke() switches on kind. Kind 0 removes
 * a number from the whitelist or the blacklist. Kind 1 approves a number, moving it from the
 * blacklist to the whitelist. Kind 2 toggles gateway mode on the settings page, and any other kind
 * resets the SMS-box selection. The first constructor serves every kind, while the three-argument
 * one fixes kind at 2. target and payload are cast per kind, so the caller must pair kind with
 * matching types or invoke() throws ClassCastException.
 */
package app.callguard;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.lanrodor.app.ListManagerActivity;
import com.lanrodor.app.MessageCenterActivity;
import com.lanrodor.app.SettingsActivity;
import com.lanrodor.app.SmsBoxActivity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** 名单管理、消息中心、设置、短信箱页面共用的确认动作，kind 选择具体操作。 */
public final class ActivityAction extends Lambda implements Function0 {
    /**
     * Holds a different argument for each kind: a String number for kinds 0 and 1, the
     * SettingsActivity to recreate for kind 2, and a List of ids for the default branch when flag
     * is false.
     */
    public final Object payload;
    public final boolean flag;
    public final int kind;
    public final Activity target;

    public ActivityAction(boolean flag, Activity target, Serializable payload, int kind) {
        super(0);
        this.kind = kind;
        this.flag = flag;
        this.target = target;
        this.payload = payload;
    }

    /** 设置页切换网关代接。 */
    public ActivityAction(SettingsActivity target, boolean flag, SettingsActivity self) {
        super(0);
        this.kind = 2;
        this.target = target;
        this.flag = flag;
        this.payload = self;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                final boolean flag = this.flag;
                final String number = (String) this.payload;
                final ListManagerActivity activity = (ListManagerActivity) this.target;
                // flag picks which list the number leaves: true removes it from the whitelist,
                // false from the blacklist. Each path then reports through showCheckResult with
                // its own label.
                if (flag) {
                    CallHelper.removeFromWhitelist(activity, number);
                    activity.showCheckResult(number, "\u79FB\u51FA\u767D\u540D\u5355");
                } else {
                    HashSet contactNumbers = CallRules.contactNumbers;
                    CallRules.removeFromBlacklist(activity, number);
                    activity.showCheckResult(number, "\u79FB\u51FA\u9ED1\u540D\u5355");
                }
                return Unit.INSTANCE;
            case 1:
                // Only a false flag does anything here; a true flag returns Unit without touching
                // either list. The blacklist removal runs before the whitelist add, then the
                // decision is recorded and the list re-rendered.
                if (!this.flag) {
                    HashSet contactNumbers2 = CallRules.contactNumbers;
                    final MessageCenterActivity activity2 = (MessageCenterActivity) this.target;
                    final String number2 = (String) this.payload;
                    CallRules.removeFromBlacklist(activity2, number2);
                    CallHelper.addToWhitelist(activity2, number2);
                    CallHelper.recordApplication(activity2, number2, "\u5DF2\u901A\u8FC7");
                    Toast.makeText(activity2, "\u5DF2\u901A\u8FC7\uFF1A\u4EE5\u540E\u8FD9\u4E2A\u53F7\u7801\u6B63\u5E38\u54CD\u94C3", 0).show();
                    activity2.renderList();
                }
                return Unit.INSTANCE;
            case 2:
                final boolean flag2 = this.flag;
                Context context = (SettingsActivity) this.target;
                Intrinsics.checkNotNullParameter(context, "ctx");
                // The stored gateway_mode becomes the negation of flag, so flag carries the
                // current setting: false turns the mode on, true turns it off. gateway_decided_v2
                // is written in the same apply(), so both keys are saved together.
                context.getSharedPreferences("lanrodor", 0).edit().putBoolean("gateway_mode", !flag2).putBoolean("gateway_decided_v2", true).apply();
                Toast.makeText(context, !flag2 ? "\u5DF2\u5F00\u542F\u7F51\u5173\u4EE3\u63A5\uFF1A\u4E0B\u6B21\u964C\u751F\u6765\u7535\u5C06\u9759\u9ED8\u63A5\u542C\u5E76\u5F55\u7559\u8A00" : "\u5DF2\u5173\u95ED\uFF1A\u964C\u751F\u6765\u7535\u6539\u4E3A\u76F4\u63A5\u62D2\u63A5", 1).show();
                ((SettingsActivity) this.payload).recreate();
                return Unit.INSTANCE;
            default:
                final boolean flag3 = this.flag;
                SmsBoxActivity smsBox = (SmsBoxActivity) this.target;
                // A true flag only clears the selection. Otherwise the selection is replaced by
                // the ids in payload, so a payload of [3, 7] leaves selectedIds holding exactly 3
                // and 7. refreshList runs in both cases.
                if (flag3) {
                    smsBox.selectedIds.clear();
                } else {
                    smsBox.selectedIds.clear();
                    smsBox.selectedIds.addAll((List) this.payload);
                }
                smsBox.refreshList();
                return Unit.INSTANCE;
        }
    }
}
