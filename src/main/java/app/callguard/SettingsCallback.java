/*
 * One callback class for the settings screen's cloud-answering section, with a one-argument and a
 * two-argument invoke, each branching on kind. In the one-argument form, kinds 0 and 1 report a
 * probe result and any other kind fills a LinearLayout with labels and buttons wired to
 * SettingsAction kinds 0 to 4. In the two-argument form, kind 2 stores the forwarding-on outcome,
 * and other kinds clear that flag on success. Result branches end with recreate so the section is
 * rebuilt from the stored preferences.
 */
package app.callguard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanrodor.app.SettingsActivity;

public final class SettingsCallback extends Lambda implements Function1, Function2 {
    public final int kind;
    public final SettingsActivity activity;
    public final SettingsActivity settings;

    public SettingsCallback(SettingsActivity activity, SettingsActivity settings, int kind) {
        // Lambda arity is set to 1 although the two-argument invoke is also implemented; which
        // invoke runs depends on the interface the caller calls through.
        super(1);
        this.kind = kind;
        this.activity = activity;
        this.settings = settings;
    }

    // kind 0 and 1 report a finished probe, any other kind fills the cloud-answering settings section
    @Override
    public Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "msg");
                Toast.makeText(this.activity, str, 1).show();
                // recreate rebuilds the section, which reads the stored probe result and
                // forwarding values again.
                this.settings.recreate();
                return Unit.INSTANCE;
            case 1:
                Intrinsics.checkNotNullParameter((String) obj, "it");
                Toast.makeText(this.activity, "体检完成，结果已记录", 1).show();
                this.settings.recreate();
                return Unit.INSTANCE;
            default:
                // Here obj is the LinearLayout receiving the section, and children are appended in
                // display order.
                LinearLayout linearLayout = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(linearLayout, "$this$addItem");
                SettingsActivity activity2 = this.activity;
                linearLayout.addView(SettingsActivity.createLabel(activity2, "云接听靠的是「陌生来电遇忙呼转」——被拒接的电话被运营商自动转到我们云端的留言机，放你的提示语、录下对方留言，再推回这个 App。", 0, 6));
                linearLayout.addView(SettingsActivity.createLabel(activity2, "但不是每台手机、每张卡都允许 App 自己去设呼转。测一次，就知道这台机走哪条路：能静默设置 = 真一键；不能 = 退化成唤起拨号盘让你点一下。", -6647936, 4));
                linearLayout.addView(SettingsActivity.createLabel(activity2, "探针只发 *#67#（查询现有遇忙呼转）：只读、不改任何设置、不产生话费。", -6647936, 4));
                SettingsActivity settings2 = this.settings;
                Intrinsics.checkNotNullParameter(settings2, "c");
                // A missing key and a null value both fall back to 还没测过 as the last result.
                String string = settings2.getSharedPreferences("lanrodor", 0).getString("ussd_probe", "还没测过");
                linearLayout.addView(SettingsActivity.createLabel(activity2, "上次结果：" + (string != null ? string : "还没测过"), -6647936, 4));
                // The five buttons below map to SettingsAction kinds 0 to 4 in order: probe,
                // five-item check, set cloud number, turn forwarding on, turn off and clear.
                linearLayout.addView(SmsGreetingHelper.createTintButton(settings2, "开始自检（只读查询）", -5034713, new SettingsAction(settings2, activity2, 0)));
                linearLayout.addView(SmsGreetingHelper.createTintButton(settings2, "呼转状态体检（5 项只读查询）", -5207508, new SettingsAction(settings2, activity2, 1)));
                String string2 = settings2.getSharedPreferences("lanrodor", 0).getString("forward_target", "");
                // A missing, empty or whitespace-only target displays as 未设置.
                linearLayout.addView(SettingsActivity.createLabel(activity2, "云号码：" + (!StringsKt.isBlank(string2 != null ? string2 : "") ? string2 : "未设置"), -6647936, 4));
                linearLayout.addView(SmsGreetingHelper.createTintButton(settings2, "设置云号码", -8489882, new SettingsAction(settings2, activity2, 2)));
                linearLayout.addView(SmsGreetingHelper.createTintButton(settings2, "一键开启云接听（设呼转）", -5034713, new SettingsAction(settings2, activity2, 3)));
                linearLayout.addView(SmsGreetingHelper.createTintButton(settings2, "一键关闭并清掉全部呼转", -5034713, new SettingsAction(settings2, activity2, 4)));
                // forward_on is the app's own record of forwarding, read as false when never
                // stored.
                linearLayout.addView(SettingsActivity.createLabel(activity2, "本机记录：" + (settings2.getSharedPreferences("lanrodor", 0).getBoolean("forward_on", false) ? "已开启" : "未开启") + "（最终以「设置→移动网络→通话设置→呼叫转移」显示为准）", -6647936, 4));
                return Unit.INSTANCE;
        }
    }

    // kind 2 stores the result of turning forwarding on, any other kind handles turning it off
    @Override
    public Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 2:
                // The success flag is stored as forward_on directly, so a failed attempt writes
                // false. apply() updates the in-memory preferences at once, so the recreated
                // screen already sees the value.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                String str = (String) obj2;
                Intrinsics.checkNotNullParameter(str, "msg");
                Context context = this.activity;
                Intrinsics.checkNotNullParameter(context, "c");
                context.getSharedPreferences("lanrodor", 0).edit().putBoolean("forward_on", booleanValue).apply();
                Toast.makeText(context, str, 1).show();
                this.settings.recreate();
                return Unit.INSTANCE;
            default:
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                String str2 = (String) obj2;
                Intrinsics.checkNotNullParameter(str2, "msg");
                Context context2 = this.activity;
                // Only a successful result clears forward_on. After a failure the flag keeps its
                // old value, and only the message is shown.
                if (booleanValue2) {
                    Intrinsics.checkNotNullParameter(context2, "c");
                    context2.getSharedPreferences("lanrodor", 0).edit().putBoolean("forward_on", false).apply();
                }
                Toast.makeText(context2, str2, 1).show();
                this.settings.recreate();
                return Unit.INSTANCE;
        }
    }
}
