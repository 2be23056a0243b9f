/*
 * A Runnable that performs one web-UI bridge action, chosen by actionType, on a single string
 * argument against the bridge's activity. The actions move numbers between the black and white
 * lists, dial, resend the greeting SMS, and save a theme or a repeat-ring threshold to
 * preferences. Others open the permission, call-screening role, tone or battery screens. Most list
 * and setting changes end with refreshAsync so the page is redrawn, and report calls are wrapped
 * so a failing report cannot skip that refresh.
 */
package app.callguard;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.lanrodor.app.WebUiActivity;

import java.util.ArrayList;
import java.util.List;

public final class ScreeningTask implements Runnable {
    /**
     * Values 0 to 7 each have a case; any other value falls to the repeat-ring branch.
     */
    public final int actionType;
    public final WebUiBridge controller;
    public final String value;

    public ScreeningTask(WebUiBridge controller, String value, int actionType) {
        this.actionType = actionType;
        this.controller = controller;
        this.value = value;
    }

    /**
     * Same as the other constructor with the first two parameters swapped.
     */
    public ScreeningTask(String value, WebUiBridge controller, int actionType) {
        this.actionType = actionType;
        this.value = value;
        this.controller = controller;
    }

    @Override
    public final void run() {
        // actionType selects which bridge call this task carries out with its string argument
        switch (this.actionType) {
            case 0:
                // value has the form "number:list". For example, "123:black" removes 123 from the
                // blacklist, while any other second part, or none, removes it from the whitelist.
                List<String> parts0 = StringsKt.split(this.value, new String[]{":"}, false, 0);
                String target0 = CollectionsKt.getOrNull(parts0, 0);
                if (target0 != null) {
                    boolean fromBlack = Intrinsics.areEqual(CollectionsKt.getOrNull(parts0, 1), "black");
                    WebUiActivity act0 = this.controller.activity;
                    if (fromBlack) {
                        CallRules.removeFromBlacklist(act0, target0);
                    } else {
                        CallHelper.removeFromWhitelist(act0, target0);
                    }
                    act0.refreshAsync();
                }
                break;
            case 1:
                String num1 = this.value;
                WebUiActivity act1 = this.controller.activity;
                // placeCall reports failure with false; the toast then includes the number so the
                // user can dial it by hand.
                if (!CallHelper.placeCall(act1, num1)) {
                    act1.showToast("拨号失败，请手动拨打 ".concat(num1));
                }
                break;
            case 2:
                String num2 = this.value;
                WebUiActivity act2 = this.controller.activity;
                SendResult sent = SmsGreetingHelper.sendGreetingSms(act2, num2, false);
                // On failure the toast appends sendGreetingSms's reason; the page is refreshed
                // either way.
                act2.showToast(sent.sent ? "问询短信已重发" : "没发出去：" + sent.reason);
                act2.refreshAsync();
                break;
            case 3:
                String num3 = this.value;
                WebUiActivity act3 = this.controller.activity;
                // Mirrors the message center's reject flow: blacklist, drop from the whitelist and
                // record "已拒绝". Here the blacklist reason is an empty string.
                CallRules.addToBlacklist(act3, num3, "");
                CallHelper.removeFromWhitelist(act3, num3);
                CallHelper.recordApplication(act3, num3, "已拒绝");
                act3.showToast("已拉黑：永远拒接，不再发短信");
                try {
                    // Any Throwable from reporting is swallowed, so refreshAsync below still runs.
                    ReportClient.report(act3, "blacklist_add", null, 12);
                } catch (Throwable ignored3) {
                }
                act3.refreshAsync();
                break;
            case 4:
                String theme4 = this.value;
                // Only these five names are saved; any other value is ignored without a toast, a
                // report or a refresh.
                if (CollectionsKt.listOf(new String[]{"neutral", "evergreen", "slate", "charcoal", "jade"}).contains(theme4)) {
                    Context ctx4 = this.controller.activity;
                    SharedPreferences sp4 = ctx4.getSharedPreferences("lanrodor", 0);
                    sp4.edit().putString("ui_theme", theme4).apply();
                    Log.i("LanrodorTheme", "主题已切换 → ".concat(theme4));
                    try {
                        ReportClient.report(ctx4, "theme_change", theme4, 4);
                    } catch (Throwable ignored4) {
                    }
                }
                break;
            case 5:
                List<String> parts5 = StringsKt.split(this.value, new String[]{":"}, false, 0);
                String target5 = CollectionsKt.getOrNull(parts5, 0);
                if (target5 != null) {
                    // The reverse of case 0: "123:black" blacklists and removes from the
                    // whitelist, and anything else whitelists and removes from the blacklist.
                    boolean toBlack = Intrinsics.areEqual(CollectionsKt.getOrNull(parts5, 1), "black");
                    WebUiActivity act5 = this.controller.activity;
                    if (toBlack) {
                        CallRules.addToBlacklist(act5, target5, "");
                        CallHelper.removeFromWhitelist(act5, target5);
                    } else {
                        CallHelper.addToWhitelist(act5, target5);
                        CallRules.removeFromBlacklist(act5, target5);
                    }
                    act5.refreshAsync();
                }
                break;
            case 6:
                String action6 = this.value;
                WebUiBridge bridge6 = this.controller;
                switch (action6) {
                    case "perm":
                        List<String> missing = new ArrayList<>();
                        for (String perm : CollectionsKt.listOf(new String[]{"android.permission.READ_CONTACTS", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_CALL_LOG", "android.permission.RECORD_AUDIO"})) {
                            // A result of 0 is PERMISSION_GRANTED; any other result marks the
                            // permission as missing.
                            if (bridge6.activity.checkSelfPermission(perm) != 0) {
                                missing.add(perm);
                            }
                        }
                        // POST_NOTIFICATIONS is a runtime permission only from API 33, so it is
                        // checked only on those versions.
                        if (Build.VERSION.SDK_INT >= 33 && bridge6.activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                            missing.add("android.permission.POST_NOTIFICATIONS");
                        }
                        if (missing.isEmpty()) {
                            bridge6.activity.showToast("权限已齐全");
                        } else {
                            // Only the missing permissions are requested; request code 8805
                            // identifies this request in the activity's result callback.
                            bridge6.activity.requestPermissions(missing.toArray(new String[0]), 8805);
                        }
                        break;
                    case "ring":
                        bridge6.activity.showToast("点右侧「改」可在 2/3/4 次之间切换");
                        break;
                    case "pickTone":
                        bridge6.activity.pickNotificationTone();
                        break;
                    case "battery":
                        bridge6.activity.openBatterySettings();
                        break;
                    case "role":
                        try {
                            RoleManager rm = bridge6.activity.getSystemService(RoleManager.class);
                            // The unsupported toast is shown when the service is absent, when the
                            // role is unavailable, or when it is already held; only otherwise is
                            // the request launched.
                            if (rm == null || !rm.isRoleAvailable("android.app.role.CALL_SCREENING") || rm.isRoleHeld("android.app.role.CALL_SCREENING")) {
                                bridge6.activity.showToast("该机型不支持来电筛查角色");
                            } else {
                                // Request code 8804 identifies the role request when the result
                                // returns to the activity.
                                bridge6.activity.startActivityForResult(rm.createRequestRoleIntent("android.app.role.CALL_SCREENING"), 8804);
                            }
                        } catch (Throwable e) {
                            // Any failure while looking up the service or launching the screen is
                            // shown as a toast with its message.
                            bridge6.activity.showToast("打开授权页失败：" + e.getMessage());
                        }
                        break;
                    default:
                        // Any other action name only shows a generic hint toast.
                        bridge6.activity.showToast("请到系统设置检查");
                        break;
                }
                break;
            case 7:
                String num7 = this.value;
                WebUiActivity act7 = this.controller.activity;
                // The whitelist counterpart of case 3: whitelist, drop from the blacklist, record
                // "已通过", report, then refresh.
                CallHelper.addToWhitelist(act7, num7);
                CallRules.removeFromBlacklist(act7, num7);
                CallHelper.recordApplication(act7, num7, "已通过");
                act7.showToast("已加白：以后正常响铃");
                try {
                    ReportClient.report(act7, "whitelist_add", null, 12);
                } catch (Throwable ignored7) {
                }
                act7.refreshAsync();
                break;
            default:
                String setting = this.value;
                WebUiBridge bridge8 = this.controller;
                // Non-numeric text falls back to 2, so "abc" is stored as 2, and "1" is raised to
                // 2 by the clamp below.
                Integer parsed8 = StringsKt.toIntOrNull(setting);
                if (parsed8 == null) {
                    parsed8 = 2;
                }
                Context ctx8 = bridge8.activity;
                SharedPreferences sp8 = ctx8.getSharedPreferences("lanrodor", 0);
                // Stored as CallHelper.coerceIn with bounds 2 and 4, so "7" is saved as 4.
                int coerced8 = CallHelper.coerceIn(parsed8, 2, 4);
                sp8.edit().putInt("repeat_ring", coerced8).apply();
                // The toast shows the clamped value, so it matches what was stored.
                bridge8.activity.showToast("急事重拨阈值：第 " + coerced8 + " 次来电响铃");
                bridge8.activity.refreshAsync();
                break;
        }
    }
}
