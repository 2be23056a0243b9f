/*
 * One-argument function object whose kind, fixed at construction, selects one of two jobs. Kind 0
 * takes the JSON reply of a cloud account creation request, stores a non-blank token in shared
 * preferences and reports success or failure through an optional two-argument callback. Any other
 * kind takes a LinearLayout and appends status labels built from a ServiceState, using the context
 * as the SettingsActivity that creates them.
 */
package app.callguard;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import com.lanrodor.app.SettingsActivity;

import org.json.JSONObject;

/** 云端账号创建结果处理 / 设置页录音能力状态行。 */
public final class CloudAccountHandler extends Lambda implements Function1 {
    public final int kind;
    public final Context context;
    /**
     * Holds the optional Function2 callback for kind 0 and the ServiceState for every other kind;
     * it is cast inside invoke, so a mismatched object fails there with ClassCastException.
     */
    public final Object target;

    public CloudAccountHandler(Context context, Object target, int kind) {
        super(1);
        this.kind = kind;
        this.context = context;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        String str;
        int i = this.kind;
        Object obj2 = this.target;
        Context context = this.context;
        switch (i) {
            case 0:
                JSONObject jSONObject = (JSONObject) obj;
                if (jSONObject != null) {
                    str = jSONObject.optString("token", "");
                } else {
                    str = null;
                }
                // A null reply leaves str null here; both that and a missing token end up as the
                // empty string, which the blank check below treats as failure.
                if (str == null) {
                    str = "";
                }
                boolean z = !StringsKt.isBlank(str);
                Function2 authCallback = (Function2) obj2;
                if (z) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("lanrodor", 0);
                    // apply writes asynchronously, so the token may not be on disk yet when the
                    // callback below runs; only the token length is logged.
                    sharedPreferences.edit().putString("user_token", str).apply();
                    Log.i("LanrodorApi", "云端账号就绪（token 长度 " + str.length() + "）");
                    if (authCallback != null) {
                        authCallback.invoke(Boolean.TRUE, "云端账号就绪");
                    }
                } else {
                    Log.w("LanrodorApi", "云端账号创建失败（服务端无 token）");
                    if (authCallback != null) {
                        authCallback.invoke(Boolean.FALSE, "云端账号创建失败");
                    }
                }
                return Unit.INSTANCE;
            default:
                LinearLayout linearLayout = (LinearLayout) obj;
                ServiceState serviceState = (ServiceState) obj2;
                boolean z3 = serviceState.rootAvailable;
                boolean z4 = serviceState.shizukuInstalled;
                boolean z5 = serviceState.shizukuRunning;
                // Root is checked first, then running, then installed, so the strongest capability
                // decides the summary; e.g. root false and running true give the partial-ready
                // line whatever the installed flag says.
                if (z3) {
                    str = "已就绪（root）：可录音，也可把提示语送进通话";
                } else if (z5) {
                    str = "部分就绪（Shizuku）：能录音；让对方听到提示语仍需 root";
                } else if (z4) {
                    str = "Shizuku 已装但没在运行（每次开机需重新启动一次）";
                } else {
                    str = "未就绪：录音需要 Shizuku 或 root；注音只有 root 可以";
                }
                // Picks one of two int values passed to createLabel: the first when root or
                // running holds, the second otherwise.
                int i2 = z3 || z5 ? -12752575 : -5034713;
                // The context must be a SettingsActivity here, or this cast throws.
                SettingsActivity settingsActivity = (SettingsActivity) context;
                linearLayout.addView(SettingsActivity.createLabel(settingsActivity, str, i2, 4));
                linearLayout.addView(SettingsActivity.createLabel(settingsActivity, "提示语：" + serviceState.greetingSource, 0, 6));
                String str2 = z4 ? "是" : "否";
                String str3 = z5 ? "是" : "否";
                boolean z6 = serviceState.rootAvailable;
                linearLayout.addView(SettingsActivity.createLabel(settingsActivity, "Shizuku：装=" + str2 + " · 运行=" + str3 + " · root=" + (z6 ? "有" : "无"), -6647936, 4));
                // The extra note appears only when neither root nor running is true, so three
                // labels are added when either holds and four otherwise.
                if (!z6 && !z5) {
                    linearLayout.addView(SettingsActivity.createLabel(settingsActivity, "\u203b Shizuku 每次重启都需重新启动一次；且它只能录音，不能让对方听到提示语（那需要 root）。", -6647936, 4));
                }
                return Unit.INSTANCE;
        }
    }
}
