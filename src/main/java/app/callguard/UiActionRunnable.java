/*
 * Performs one user action from the web UI bridge, chosen by an integer code. The actions open
 * screens, show input or confirm dialogs whose buttons pass control to DialogAction or
 * ConfirmActionListener with their own codes, cycle a ring setting, or load contacts. Codes 5 and
 * 15 start a background thread that runs this class again with codes 14 and 13. Those load data
 * off the UI thread and post the result back through UiUpdate.
 */
package app.callguard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.EditText;
import android.text.InputType;

import com.lanrodor.app.CarrierSetupActivity;
import com.lanrodor.app.MessageCenterActivity;
import com.lanrodor.app.SmsBoxActivity;
import com.lanrodor.app.SosActivity;
import com.lanrodor.app.WebUiActivity;

import java.util.Collections;
import java.util.List;

public final class UiActionRunnable implements Runnable {
    /**
     * Set by the caller. Codes 0 to 18 have their own branches, and any other value, negative ones
     * included, falls to the default branch, which opens the SOS screen.
     */
    public final int action;
    public final WebUiBridge owner;

    public UiActionRunnable(WebUiBridge host, int action) {
        this.action = action;
        this.owner = host;
    }

    @Override
    public final void run() {
        WebUiBridge host = this.owner;
        switch (this.action) {
            case 0: {
                WebUiActivity activity = host.activity;
                try {
                    activity.startActivity(new Intent(activity, CarrierSetupActivity.class));
                } catch (Throwable th) {
                    // A failure to open the carrier setup screen is shown to the user with the
                    // exception message instead of crashing; case 1 has no such guard.
                    activity.showToast("打不开运营商装配页：" + th.getMessage());
                }
                return;
            }
            case 1: {
                Context context = host.activity;
                context.startActivity(new Intent(context, MessageCenterActivity.class));
                return;
            }
            case 2: {
                WebUiActivity activity = host.activity;
                EditText numberInput = new EditText(activity);
                numberInput.setHint("输入要拨的号码");
                numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
                // The number is not read here. The positive button hands the EditText to
                // DialogAction code 1, which reads it when pressed, so cancelling does nothing.
                new android.app.AlertDialog.Builder(activity).setTitle("拨号").setView(numberInput).setNegativeButton("取消", null).setPositiveButton("下一步", new DialogAction(numberInput, host, 1)).show();
                return;
            }
            case 3: {
                Context context = host.activity;
                EditText urlInput = new EditText(context);
                SharedPreferences prefs = context.getSharedPreferences("lanrodor", 0);
                String string = prefs.getString("api_base", "");
                // Guards against a null stored under the key, so the field always starts from a
                // non-null string, which is empty when nothing is saved.
                if (string == null) {
                    string = "";
                }
                urlInput.setText(string);
                urlInput.setHint("http://你的域名:8088（留空=关闭）");
                new android.app.AlertDialog.Builder(context).setTitle("云端服务器（可选）").setView(urlInput).setNegativeButton("取消", null).setPositiveButton("保存", new DialogAction(host, urlInput, 5)).show();
                return;
            }
            case 4: {
                WebUiActivity activity = host.activity;
                activity.showToast(CallHelper.isIdentityRegistered(activity) ? "已实名（仅存本机，非权威核验）" : "未实名");
                return;
            }
            case 5: {
                // Moves contact reading off the UI thread: the new thread runs code 14, which
                // posts its list back to the UI thread.
                new Thread(new UiActionRunnable(host, 14)).start();
                return;
            }
            case 6: {
                Context context = host.activity;
                EditText numberInput = new EditText(context);
                SharedPreferences prefs = context.getSharedPreferences("lanrodor", 0);
                String string = prefs.getString("user_number", "");
                if (string == null) {
                    string = "";
                }
                numberInput.setText(string);
                numberInput.setHint("用于短信测试，仅存本机");
                new android.app.AlertDialog.Builder(context).setTitle("本机号码").setView(numberInput).setNegativeButton("取消", null).setPositiveButton("保存", new DialogAction(host, numberInput, 0)).show();
                return;
            }
            case 7: {
                host.activity.pickNotificationTone();
                return;
            }
            case 8: {
                host.activity.openBatterySettings();
                return;
            }
            case 9: {
                WebUiActivity activity = host.activity;
                // Nothing changes until the positive button runs ConfirmActionListener code 0;
                // cancelling dismisses the dialog with no effect.
                new android.app.AlertDialog.Builder(activity).setTitle("退出登录？").setMessage("只退出登录，实名信息与本机记录都会保留。下次用本机号码 + 验证码即可再进来。").setPositiveButton("退出", new ConfirmActionListener(host, 0)).setNegativeButton("取消", null).show();
                return;
            }
            case 10: {
                WebUiActivity activity = host.activity;
                // Follows the same pattern as case 9, with ConfirmActionListener code 1 doing the
                // clearing.
                new android.app.AlertDialog.Builder(activity).setTitle("清空全部记录？").setMessage("来电申请、短信原文都会删除，不可恢复。名单与设置不受影响。").setNegativeButton("取消", null).setPositiveButton("清空", new ConfirmActionListener(host, 1)).show();
                return;
            }
            case 11: {
                WebUiActivity activity = host.activity;
                int cur = CallHelper.getRepeatRing(activity);
                int low = 2;
                int i = 2;
                // Stored values outside 2 to 4 restart from 2. For example, a saved 7 gives i = 2
                // and stores 3, while a saved 4 stores 2.
                if (low <= cur && cur < 5) {
                    i = cur;
                }
                // Cycles the threshold 2 -> 3 -> 4 -> 2
                CallHelper.getLanrodorPrefs(activity).edit().putInt("repeat_ring", CallHelper.coerceIn(i >= 4 ? low : i + 1, low, 4)).apply();
                // The toast repeats the expression used for the stored value, so the two must
                // change together; the activity is then asked to refresh.
                activity.showToast("急事重拨阈值：第 " + (i >= 4 ? low : i + 1) + " 次来电响铃");
                activity.refreshAsync();
                return;
            }
            case 12: {
                host.activity.showToast("拦接宝 2.1.0-full · 核心：不打扰 + 知道谁+什么事");
                return;
            }
            case 13: {
                WebUiActivity activity = host.activity;
                // Any failure while loading is passed on as null
                MergedResult result;
                try {
                    Context applicationContext = activity.getApplicationContext();
                    result = CallHelper.loadSimContacts(applicationContext);
                } catch (Throwable th) {
                    result = null;
                }
                // UiUpdate code 5 receives the result on the UI thread, where a null may stand for
                // a failed load.
                activity.runOnUiThread(new UiUpdate(result, host, 5));
                return;
            }
            case 14: {
                WebUiActivity activity = host.activity;
                // Any failure while loading is passed on as an empty list
                List list;
                try {
                    Context applicationContext = activity.getApplicationContext();
                    list = CallHelper.readContacts(applicationContext);
                } catch (Throwable th) {
                    list = Collections.emptyList();
                }
                // UiUpdate code 4 receives the list on the UI thread, where an empty list after a
                // failure cannot be told apart from having no contacts.
                activity.runOnUiThread(new UiUpdate(list, host, 4));
                return;
            }
            case 15: {
                // Works like case 5, but the thread runs code 13 to load SIM contacts.
                new Thread(new UiActionRunnable(host, 13)).start();
                return;
            }
            case 16: {
                WebUiActivity activity = host.activity;
                EditText contentInput = new EditText(activity);
                contentInput.setHint("遇到的问题、想要的功能，写清楚一点");
                // The feedback text is read by DialogAction code 4 only when the submit button is
                // pressed.
                new android.app.AlertDialog.Builder(activity).setTitle("意见反馈").setMessage("提交后会出现在运营后台，由机主（你）处理").setView(contentInput).setNegativeButton("取消", null).setPositiveButton("提交", new DialogAction(contentInput, host, 4)).show();
                return;
            }
            case 17: {
                Context context = host.activity;
                try {
                    context.startActivity(new Intent(context, SmsBoxActivity.class));
                    return;
                } catch (Exception e) {
                    Log.e("LanrodorBridge", "打开垃圾短信箱失败: " + e.getMessage());
                    return;
                }
            }
            case 18: {
                WebUiActivity activity = host.activity;
                EditText numberInput = new EditText(activity);
                numberInput.setHint("手机号 / 固话 / 短号");
                // Both buttons share the one EditText: the neutral button passes it to
                // DialogAction code 2 and the positive button to code 3, so the typed number goes
                // to whichever list the user picks.
                new android.app.AlertDialog.Builder(activity).setTitle("添加号码").setMessage("加白=以后正常响铃；拉黑=永远拒接且不再发短信").setView(numberInput).setNegativeButton("取消", null).setNeutralButton("拉黑", new DialogAction(host, numberInput, 2)).setPositiveButton("加白", new DialogAction(host, numberInput, 3)).show();
                return;
            }
            default: {
                Context context = host.activity;
                context.startActivity(new Intent(context, SosActivity.class));
                return;
            }
        }
    }
}
