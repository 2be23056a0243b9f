/*
 * Fills a settings section with labels describing the call-gateway feature, its current readiness,
 * its last result and its self-test record. It then adds a toggle button and a line showing the
 * message window length. Labels are built with host, while the preferences and the button use
 * context. When root is unavailable, three warning labels come first. They explain that the app
 * falls back to rejecting calls.
 */
package app.callguard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanrodor.app.SettingsActivity;

public final class GatewaySettingsRows extends Lambda implements Function1 {
    public final ServiceState gatewayState;
    public final SettingsActivity host;
    public final SettingsActivity context;
    /**
     * The gateway's current on/off state. It decides the button's text and tint and is handed to
     * the button's action.
     */
    public final boolean enabled;

    public GatewaySettingsRows(ServiceState gatewayState, SettingsActivity host, SettingsActivity context, boolean isEnabled) {
        super(1);
        this.gatewayState = gatewayState;
        this.host = host;
        this.context = context;
        this.enabled = isEnabled;
    }

    @Override
    public final Object invoke(Object obj) {
        ViewGroup addItem = (LinearLayout) obj;
        Intrinsics.checkNotNullParameter(addItem, "$this$addItem");
        if (!this.gatewayState.rootAvailable) {
            // Inside this block root is unavailable, so the status text comes from shizukuRunning,
            // then shizukuInstalled, and otherwise falls back to the not-ready message.
            String str = this.gatewayState.rootAvailable ? "已就绪（root）：可录音，也可把提示语送进通话" : this.gatewayState.shizukuRunning ? "部分就绪（Shizuku）：能录音；让对方听到提示语仍需 root" : this.gatewayState.shizukuInstalled ? "Shizuku 已装但没在运行（每次开机需重新启动一次）" : "未就绪：录音需要 Shizuku 或 root；注音只有 root 可以";
            addItem.addView(SettingsActivity.createLabel(this.host, "⚠️ 本机无法使用网关代接：" + str, -5034713, 4));
            addItem.addView(SettingsActivity.createLabel(this.host, "原因：把提示语送进通话上行（让对方听到）+ 录对方留言，需要 Shizuku 或 root；本机两者都没有 ⇒ 我们的默认电话应用压根没被系统绑上（InCallService 未注册），放行后没人接这通电话，手机会照常响铃。", -6647936, 4));
            addItem.addView(SettingsActivity.createLabel(this.host, "已自动回退为【拒接】：手机不响、不留通话记录、不弹通知，只留一条〔来电申请〕。", -12752575, 4));
        }
        addItem.addView(SettingsActivity.createLabel(this.host, "开：手机不响铃不弹界面，App 在后台静默接起这通电话，放你的提示语让对方听到，并录下对方的留言，最后变成一条〔来电申请〕由你决定 通过 / 拒绝 / 回复。", 0, 6));
        addItem.addView(SettingsActivity.createLabel(this.host, "关：维持旧行为——直接拒接（对方打不进来，也听不到任何提示语）。", 0, 6));
        addItem.addView(SettingsActivity.createLabel(this.host, "上次结果：" + RunStatus.status, -6647936, 4));
        Context ctx = this.context;
        Intrinsics.checkNotNullParameter(ctx, "c");
        SharedPreferences prefs = ctx.getSharedPreferences("lanrodor", 0);
        Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
        // Shows the stored self-test text, with "还没测过" as the default and as the fallback for a
        // null value.
        String selfTest = prefs.getString("gateway_selftest", "还没测过");
        addItem.addView(SettingsActivity.createLabel(this.host, "自检记录：" + (selfTest != null ? selfTest : "还没测过"), -6647936, 4));
        String tx = this.enabled ? "关掉网关代接（改为直接拒接）" : "开启网关代接";
        int bg = this.enabled ? -5034713 : -12752575;
        // ActivityAction receives the current enabled flag and the two activities. The button text
        // offers the opposite of the current state.
        addItem.addView(SmsGreetingHelper.createTintButton(this.context, tx, bg, new ActivityAction(this.context, this.enabled, this.host)));
        Context ctx2 = this.context;
        Intrinsics.checkNotNullParameter(ctx2, "ctx");
        SharedPreferences prefs2 = ctx2.getSharedPreferences("lanrodor", 0);
        Intrinsics.checkNotNullExpressionValue(prefs2, "getSharedPreferences(...)");
        // The stored gateway_seconds value, 20 if unset, is shown between a prefix and a suffix
        // that describe the window after the prompt plays.
        addItem.addView(SettingsActivity.createLabel(this.host, HashUtil.wrapNumber(prefs2.getInt("gateway_seconds", 20), "留言窗口（提示语播完后）：", " 秒（放提示语 + 等对方留言）"), -6647936, 4));
        return Unit.INSTANCE;
    }
}
