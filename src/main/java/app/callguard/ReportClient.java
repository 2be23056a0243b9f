/*
 * Sends usage and call data to a configured server, building each JSON body from device details
 * and stored settings. report and reportEvent post a single event through LanrodorApi.post.
 * enqueue hands a call result to ReportTask on one background thread, and syncCloud uploads recent
 * knock log entries. report, reportEvent and syncCloud catch any Throwable and only log it, so
 * their failures never reach the caller.
 */
package app.callguard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportClient {
    /** 单线程线程池：上报任务依次执行。 */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory());

    public static void report(Context ctx, String action, String note, int defaultsMask) {
        // When bit 8 of defaultsMask is set, the supplied note is discarded and an empty string is
        // sent instead; all other bits are ignored.
        if ((defaultsMask & 8) != 0) {
            note = "";
        }
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(note, "extra");
        try {
            // Nothing is sent while the API base is blank. A blank device token also skips the
            // event, with an info log.
            if (!StringsKt.isBlank(CallHelper.getApiBase(ctx))) {
                String token = CallHelper.getDeviceToken(ctx);
                if (StringsKt.isBlank(token)) {
                    Log.i("LanrodorReport", "尚无设备令牌（未完成设备注册）→ 跳过埋点 " + action + "（注册后自动恢复）");
                    return;
                }
                JSONObject body = new JSONObject();
                body.put("type", action);
                body.put("device", CallHelper.getDeviceId(ctx));
                body.put("phone", CallHelper.getUserNumber(ctx));
                body.put("ver", "2.1.0-full");
                body.put("model", Build.MODEL);
                body.put("rom", "Android " + Build.VERSION.RELEASE);
                // value is always sent as 0, and ts is the current wall-clock time in
                // milliseconds.
                body.put("value", 0);
                body.put("extra", note);
                body.put("ts", System.currentTimeMillis());
                LanrodorApi.post(ctx, "/api/v1/collect", body, new PrefixMatcher(action, 2));
            }
        } catch (Throwable th) {
            Log.w("LanrodorReport", "埋点失败（忽略）" + action + ": " + th.getMessage());
        }
    }

    /**
     * Reads api_base straight from the lanrodor preferences, falling back to an empty string on
     * null or on any read error. An empty value then skips the report.
     */
    public static void enqueue(Context ctx, String number, String result, String purpose, boolean secretary) {
        String str;
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(result, "reason");
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("lanrodor", 0);
            Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
            str = prefs.getString("api_base", "");
            if (str == null) {
                str = "";
            }
        } catch (Throwable th) {
            str = "";
        }
        if (StringsKt.isBlank(str)) {
            Log.i("LanrodorReport", "未配置云端服务器 → 跳过上报（本机拦截不受影响）");
            return;
        }
        // Submitting to the single-thread executor keeps reports in submission order and off the
        // caller's thread.
        executor.execute(new ReportTask(str, number, result, purpose, secretary));
    }

    /**
     * Unlike report, this method checks neither the API base nor a device token before posting.
     * Its JSON keys also differ, for example kind, user_phone and app_ver.
     */
    public static void reportEvent(Context ctx, String kind, String detail) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(detail, "detail");
        try {
            JSONObject body = new JSONObject();
            body.put("device", CallHelper.getDeviceId(ctx));
            body.put("kind", kind);
            body.put("user_phone", CallHelper.getUserNumber(ctx));
            body.put("detail", detail);
            body.put("app_ver", "2.1.0-full");
            body.put("model", Build.MODEL);
            body.put("rom", "Android " + Build.VERSION.RELEASE);
            body.put("ts", System.currentTimeMillis());
            LanrodorApi.post(ctx, "/api/v1/event", body, new PrefixMatcher(kind, 3));
        } catch (Throwable th) {
            HashUtil.logWarning("事件上报失败（忽略）: ", th.getMessage(), "LanrodorReport");
        }
    }

    public static void syncCloud(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        try {
            // Only the first 200 knock log items are sent, and an empty log returns without making
            // any request.
            List<LogItem> items = CollectionsKt.take(CallHelper.loadKnockLog(ctx), 200);
            if (items.isEmpty()) {
                return;
            }
            JSONArray records = new JSONArray();
            for (LogItem it : items) {
                JSONObject entry = new JSONObject();
                entry.put("ts", it.timestamp);
                entry.put("number", it.number);
                entry.put("name", it.itemName);
                entry.put("channel", it.channel);
                entry.put("sec", it.seconds);
                entry.put("text", it.text);
                entry.put("ok", it.success);
                entry.put("src", it.source);
                entry.put("audio", it.audio);
                records.put(entry);
            }
            JSONObject device = new JSONObject();
            device.put("token", CallHelper.getDeviceId(ctx));
            String phone = CallHelper.getUserNumber(ctx);
            // A blank user number is replaced by a default device name, so the name field is never
            // blank.
            device.put("name", StringsKt.isBlank(phone) ? "未命名设备" : phone);
            device.put("model", Build.MODEL);
            device.put("rom", "Android " + Build.VERSION.RELEASE);
            device.put("appVer", "2.1.0-full");
            JSONObject body = new JSONObject();
            body.put("device", device);
            body.put("knocks", records);
            ExecutorService httpExecutor = LanrodorApi.workers;
            LanrodorApi.post(ctx, "/api/v1/ingest", body, ReportFormatter.acceptedLog);
        } catch (Throwable th) {
            HashUtil.logWarning("云端同步异常（忽略）: ", th.getMessage(), "LanrodorReport");
        }
    }
}
