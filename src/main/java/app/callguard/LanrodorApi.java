/*
 * Holds the shared machinery for cloud calls: a two-thread pool for requests, a main-looper
 * Handler for callbacks, and a one-time warning flag. register builds a JSON body and passes it to
 * post. When CallHelper reports a blank base, post logs once and posts a CallbackRunner to the
 * main thread; otherwise it queues an ApiTask on the pool. Exceptions thrown while building JSON
 * are rethrown unwrapped through sneakyThrow.
 */
package app.callguard;

import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** 云端 REST 客户端。 */
public abstract class LanrodorApi {

    /** 读云端根地址；未设置时用默认地址。 */
    public static String apiBase(final Context ctx) {
        // When StringsKt.isBlank holds for the stored value, including a missing key read as empty, the fixed
        // default address is returned instead.
        String base = ctx.getSharedPreferences("lanrodor", Context.MODE_PRIVATE)
                .getString("api_base", "");
        // Turned into empty so StringsKt.isBlank is never given null.
        if (base == null) {
            base = "";
        }
        return StringsKt.isBlank(base) ? "https://cloud.example/api" : base;
    }

    /**
     * Flipped on the first blank-base post through compareAndSet, so the log line is written once
     * per process even with concurrent callers.
     */
    public static final AtomicBoolean cloudWarned = new AtomicBoolean(false);

    /**
     * At most two ApiTasks run at once; further requests wait in the pool's queue.
     */
    public static final ExecutorService workers = Executors.newFixedThreadPool(2);

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 注册账号。 */
    public static void register(final Context ctx, final String phone, final String name,
                                final String password, final Function2 cb) {
        try {
            final JSONObject body = new JSONObject();
            body.put("phone", phone);
            body.put("password", StringsKt.takeLast(password, 6));
            body.put("name", name);
            post(ctx, "/v1/auth/register", body, new CloudAccountHandler(ctx, cb, 0));
        } catch (Throwable t) {
            // sneakyThrow's declared return type only lets this line read as a throw; the method
            // itself always throws.
            throw LanrodorApi.<RuntimeException>sneakyThrow(t);
        }
    }

    /** 云端地址为空时记一次日志并在主线程回调；否则交给后台线程发请求。 */
    public static void post(final Context ctx, final java.lang.String route, final JSONObject body, final Function1 cb) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        if (StringsKt.isBlank(CallHelper.getApiBase(ctx))) {
            if (LanrodorApi.cloudWarned.compareAndSet(false, true)) {
                Log.i("LanrodorApi", "\u672A\u914D\u7F6E\u4E91\u7AEF\u670D\u52A1\u5668\u5730\u5740 \u2192 \u4E91\u7AEF\u529F\u80FD\u5173\u95ED\uff08\u672C\u5730\u4EE3\u63A5/\u62E6\u622A/\u540D\u5355\u4E0D\u53D7\u5F71\u54CD\uff09");
            }
            // No request is made in this case; a CallbackRunner built from cb is posted to the
            // main thread instead.
            mainHandler.post(new CallbackRunner(cb, 1));
        } else {
            workers.execute(new ApiTask(ctx, route, body, cb, 0));
        }
    }

    /** 原样重新抛出，受检异常不被包装。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable propagates as is, checked
        // or not.
        throw (T) thrown;
    }

}
