/*
 * Serves two roles, chosen by constructor and kind. The one-argument invoke adds a ringtone note,
 * a "选择铃声" picker button and a "试听" preview button to a settings LinearLayout. The two-argument
 * invoke handles carrier replies. Kind 0 judges a query reply and hands a success flag and a
 * message to a result callback. Any other kind schedules a CarrierQueryTask 1.5 seconds later on
 * the main thread. The three Object fields hold different types depending on which constructor
 * filled them, and each branch casts them to the type that constructor stored.
 */
package app.callguard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanrodor.app.SettingsActivity;

/** 设置页铃声条目的构建，以及运营商回话的回调处理，按 kind 区分。 */
public final class SettingsRowAction extends Lambda implements Function2, Function1 {
    public final int kind;
    /**
     * Its type depends on use: a SettingsActivity when building the row, the number in kind 0, or
     * the code in the carrier constructor.
     */
    public final Object host;
    public final Object callback;
    public final Object settings;
    /**
     * Field meaning depends on the constructor. Here the one-argument invoke expects host and callback to be
     * SettingsActivity and settings a Uri.
     */
    public SettingsRowAction(Object host, Object callback, Object settings, int kind) { super(1); this.kind = kind; this.host = host; this.callback = callback; this.settings = settings; }

    /**
     * This constructor stores the context in callback, the code in host and the result callback in
     * settings. Those are the slots the default branch of the two-argument invoke reads.
     */
    public SettingsRowAction(Context context, String code, Function2 resultCallback) {
        super(1);
        this.kind = 1;
        this.callback = context;
        this.host = code;
        this.settings = resultCallback;
    }

    @Override
    public Object invoke(Object it) {
        // The cast requires a LinearLayout, so any other ViewGroup throws ClassCastException.
        ViewGroup group = (LinearLayout) it;
        SettingsActivity activity = (SettingsActivity) this.host;
        group.addView(SettingsActivity.createLabel(activity,
                "声音由 App 自己播放，不受「通知开关」影响；铃声从手机本地选。",
                -6647936, 4));
        Uri ringtone = (Uri) this.settings;
        SettingsActivity settingsActivity = (SettingsActivity) this.callback;
        // ClickAction receives both activity references and the ringtone Uri, with kind 1.
        group.addView(SmsGreetingHelper.makeButton(settingsActivity, "选择铃声", -12752575, new ClickAction(activity, settingsActivity, ringtone, 1)));
        group.addView(SmsGreetingHelper.makeButton(settingsActivity, "试听", -6647936, new SettingsActionTask(settingsActivity, 4)));
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object ok, Object response) {
        switch (kind) {
            case 0: { // 回查结果：回话里出现号码或运营商回复“成功”即视为生效
                String qResp = (String) response;
                // Spaces are removed from the reply before searching. For example, "138 0000 1234"
                // becomes "13800001234" and matches that number. The number itself is not
                // compacted.
                String compact = StringsKt.replace(qResp, " ", "", false);
                String number = (String) this.host;
                boolean success = false;
                boolean shown = StringsKt.contains(compact, number, false);
                String reply = (String) this.callback;
                // Success needs either the number in the compacted response or "成功" in the stored
                // reply, so a reply containing "成功" counts even if the number never shows.
                if (shown || StringsKt.contains(reply, "成功", false)) {
                    success = true;
                }
                String detail = shown ? "回查已显示该号码"
                        : "回查未见该号码 → 可能未生效，请到「设置→移动网络→通话设置→呼叫转移」核对";
                String message = (success ? "\u2705 " : "\u26a0\ufe0f ") + "运营商回话：" + reply
                        + " ｜ " + detail;
                ((Function2) this.settings).invoke(success, message);
                return Unit.INSTANCE;
            }
            default: { // 设置完成后延迟 1.5 秒再回查
                String setResp = (String) response;
                // A main-looper Handler makes the delayed query run on the UI thread, whichever
                // thread delivered this reply.
                Handler handler = new Handler(Looper.getMainLooper());
                Function2 resultCallback = (Function2) this.settings;
                Context context = (Context) this.callback;
                String code = (String) this.host;
                // The set reply travels into the CarrierQueryTask along with the context, code and
                // result callback.
                handler.postDelayed(new CarrierQueryTask(context, code, setResp, resultCallback, 1), 1500L);
                return Unit.INSTANCE;
            }
        }
    }
}
