/*
 * One-argument function object whose kind picks a handler for the result passed to invoke, then
 * forwards the outcome to the delegate. Kind 0 takes a mode-sync JSON reply, resolves the mode
 * against the stored value (default v2), writes it back to shared preferences and hands it to the
 * delegate. Any other kind takes a USSD self-test string, rewrites success results, logs and
 * stores it under ussd_probe, then passes it on.
 */
package app.callguard;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/** 服务端模式同步结果 / USSD 自检结果处理。 */
public final class ModeOrUssdHandler extends Lambda implements Function1 {
    public final int kind;
    public final Context context;
    public final Function1 delegate;

    public ModeOrUssdHandler(Context context, Lambda base, int kind) {
        super(1);
        this.kind = kind;
        this.context = context;
        // base must implement Function1, or the constructor throws ClassCastException.
        this.delegate = (Function1) base;
    }

    @Override
    public final Object invoke(Object r) {
        String str;
        int i = this.kind;
        Object obj = this.delegate;
        Context c = this.context;
        switch (i) {
            case 0:
                JSONObject j = (JSONObject) r;
                if (j != null) {
                    String str2 = "v2";
                    SharedPreferences sp = c.getSharedPreferences("lanrodor", 0);
                    String s = sp.getString("mode", "v2");
                    if (s == null) s = str2;
                    // The stored mode is the fallback when the reply has no mode key; e.g. stored
                    // v1 and reply {} give v1.
                    str = j.optString("mode", s);
                } else {
                    str = null;
                }
                // Reached with null only when the reply itself was null, so a null reply keeps the
                // stored mode.
                if (str == null) {
                    SharedPreferences sp2 = c.getSharedPreferences("lanrodor", 0);
                    String s2 = sp2.getString("mode", "v2");
                    if (s2 != null) str = s2;
                    else str = "v2";
                }
                SharedPreferences sp3 = c.getSharedPreferences("lanrodor", 0);
                // Written back even when unchanged; kind 0 invokes the delegate without a null
                // check, so it needs a non-null one.
                sp3.edit().putString("mode", str).apply();
                ((Function1) obj).invoke(str);
                return Unit.INSTANCE;
            default:
                String msg = (String) r;
                String msg2 = msg;
                // Results flagged with ✅ are rewritten to a fixed success prefix followed by the
                // text StringsKt.removePrefix returns.
                if (StringsKt.startsWith(msg2, "✅", false)) {
                    msg = "✅ App 能程序化发 USSD（可做一键设置呼转）· 运营商回复：" + StringsKt.removePrefix(msg2, "✅ ");
                }
                Log.i("LanrodorUssd", "USSD 自检结果：" + msg);
                // 记下自检结果；记录失败也不能漏掉回调
                try {
                    SharedPreferences sp4 = c.getSharedPreferences("lanrodor", 0);
                    sp4.edit().putString("ussd_probe", msg).apply();
                } catch (Throwable th) {
                    // 记录失败则忽略
                }
                if (obj != null) {
                    ((Function1) obj).invoke(msg);
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
        }
    }
}
