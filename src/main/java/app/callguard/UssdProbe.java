/*
 * Runs a forwarding check by sending the USSD query codes in probeCodes one after another.
 * runProbe handles step i. Past the last index it builds a summary, logs it, stores it under
 * ussd_probe and hands it to onDone. Otherwise it calls dialUssd with a UssdReplyHandler that
 * carries out, errors and the index, and UssdStepTask continues the chain by calling runProbe with
 * index + 1. out and errors are shared by every step, so steps must run one at a time.
 */
package app.callguard;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/** 呼叫转移体检：依次发出只读 USSD 查询，汇总结果并存入设置。 */
public abstract class UssdProbe {

    /**
     * Entries are sent in this order; each Pair holds a label and a code. The all-answered summary
     * text names a fixed count of 5, matching these entries.
     */
    public static final List probeCodes = CollectionsKt.listOf(new Pair[]{
            new Pair("\u65e0\u6761\u4ef6\u8f6c\u79fb", "*#21#"),
            new Pair("\u65e0\u4eba\u5e94\u7b54\u8f6c\u79fb", "*#61#"),
            new Pair("\u65e0\u6cd5\u63a5\u901a\u8f6c\u79fb", "*#62#"),
            new Pair("\u9047\u5fd9\u8f6c\u79fb", "*#67#"),
            new Pair("\u547c\u53eb\u7b49\u5f85", "*#43#")
    });

    /** 发一条 USSD 查询；20 秒内无回执由超时任务收尾。 */
    public static void dialUssd(Context ctx, String label, String code, Function1 result) {
        TelephonyManager tm = null;
        try { tm = ctx.getSystemService(TelephonyManager.class); } catch (Throwable t) {
            HashUtil.logWarning("\u53d6 TelephonyManager \u5931\u8d25: ", t.getMessage(), "LanrodorUssd");
        }
        // Without a TelephonyManager the result is reported at once and no timeout is scheduled.
        if (tm == null) { result.invoke("\u274c \u53d6\u4e0d\u5230\u7535\u8bdd\u670d\u52a1"); return; }
        Handler handler = new Handler(Looper.getMainLooper());
        // Shared by the timeout task, the UssdCallback and the catch below; whichever claims it
        // first through compareAndSet reports the result.
        AtomicBoolean answered = new AtomicBoolean(false);
        // The 20000 ms timeout is posted before the request is sent, so the timer is already
        // running when the request goes out.
        handler.postDelayed(new DialogTask(answered, result, 3), 20000);
        try {
            tm.sendUssdRequest(code, new UssdCallback(answered, result), handler);
            Log.i("LanrodorUssd", "\u5df2\u53d1\u8d77\u53ea\u8bfb\u67e5\u8be2\uff1a" + code + "\uff08" + label + "\uff09");
        } catch (Throwable t) {
            // An exception thrown by sendUssdRequest is reported here only if nothing has answered
            // yet.
            if (answered.compareAndSet(false, true)) result.invoke("❌ 异常：" + t.getClass().getSimpleName() + " " + t.getMessage());
        }
    }

    public static final void runProbe(int i, final SettingsCallback onDone, final Context ctx, final StringBuilder out, final ArrayList errors) {
        // i starts at 0, and when it reaches the list size of 5 all queries are done. If two
        // queries got no reply, the summary names 2 and joins their entries from errors.
        if (i >= probeCodes.size()) {
            String summary = errors.isEmpty() ? "✅ 5 项查询全部有回应"
                    : ("⚠️ 有 " + errors.size() + " 项没回应：" + CollectionsKt.joinToString(errors, "、", "", "", -1, "...", null));
            String log = summary + "\n" + StringsKt.trim(out.toString()).toString();
            Log.i("LanrodorUssd", "呼转体检完成：\n" + log);
            try {
                SharedPreferences prefs = ctx.getSharedPreferences("lanrodor", 0);
                // Storage failures are ignored so that onDone still receives the log.
                prefs.edit().putString("ussd_probe", log).apply();
            } catch (Throwable ignored) {}
            String finalLog = log;
            onDone.invoke(finalLog);
            return;
        }
        Pair pair = (Pair) probeCodes.get(i);
        String name = (String) pair.getFirst();
        String code = (String) pair.getSecond();
        dialUssd(ctx, name, code, new UssdReplyHandler(out, name, errors, code, i, ctx, onDone));
    }

}
