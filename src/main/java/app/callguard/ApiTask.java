/*
 * Runs one of two background jobs chosen by kind: a JSON POST to the cloud, or a check of whether
 * a phone number is in the contacts. The first constructor fills route, body and cb for the POST
 * and leaves latch and found null. The second puts the number in route and fills latch and found.
 * The POST result goes through postJson and then back to the main handler. The lookup writes found
 * and then releases the latch so the waiting thread can go on.
 */
package app.callguard;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import org.json.JSONObject;

/**
 * Background work: kind 0 posts a JSON body to the cloud and hands the answer to the callback on
 * the main thread; kind 2 looks the incoming number up in the contacts for CallRules.
 */
public final class ApiTask implements Runnable {
    public final Context ctx;
    public final String route;
    public final JSONObject body;
    public final Function1 cb;
    public final CountDownLatch latch;
    /**
     * Preset by the caller. It is overwritten only when the contacts query completes without
     * throwing.
     */
    public final Ref.BooleanRef found;
    /**
     * 0 selects the POST, and every other value selects the contacts lookup.
     */
    public final int kind;

    public ApiTask(Context ctx, String route, JSONObject body, Function1 cb, int kind) {
        this.ctx = ctx;
        this.route = route;
        this.body = body;
        this.cb = cb;
        this.latch = null;
        this.found = null;
        this.kind = kind;
    }

    /**
     * Constructor for the lookup path. route holds the number, and body and cb stay null.
     */
    public ApiTask(Context ctx, String number, CountDownLatch latch, Ref.BooleanRef found, int kind) {
        this.ctx = ctx;
        this.route = number;
        this.body = null;
        this.cb = null;
        this.latch = latch;
        this.found = found;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            // The route is appended to the configured base, for example base + "/api/v1/feedback".
            JSONObject json = postJson(LanrodorApi.apiBase(ctx) + route, body);
            // Posted even when postJson returned null, so on any failure the callback runs on the
            // main thread with null.
            LanrodorApi.mainHandler.post(new JsonCallbackRunner(cb, json, 0));
            return;
        }
        // The filter URI matches the encoded number against the contacts. Only _ID is requested
        // because only the presence of a row matters.
        try (Cursor cursor = ctx.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(route)),
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            // True only if the cursor exists and has at least one matching row.
            found.element = cursor != null && cursor.moveToFirst();
        } catch (Throwable e) {
            // No permission or no provider: found keeps its preset, so the call keeps ringing.
            HashUtil.logWarning("查通讯录失败: ", e.getMessage(), "LanrodorRules");
        } finally {
            // In finally, so the waiter is released after a hit, a miss, a null cursor or an
            // exception.
            latch.countDown();
        }
    }

    /** POSTs the body as JSON; the parsed answer of a 2xx reply, else null. */
    public static JSONObject postJson(String url, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each give up after 10 s. A timeout lands in the catch and returns
            // null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Any status outside 200..299, such as 404 or 500, is logged and returns null without
            // reading the body.
            if (status < 200 || status > 299) {
                HashUtil.logWarning("云端返回 " + status + ": ", url, "LanrodorApi");
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                CallHelper.copyStream(in, buf);
            }
            // A reply that is not a JSON object throws here and is caught below, so it also
            // returns null.
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Throwable e) {
            HashUtil.logWarning("请求失败 " + url + ": ", e.getMessage(), "LanrodorApi");
            return null;
        } finally {
            // Runs on every path once a connection was opened, including the early null return.
            if (conn != null) conn.disconnect();
        }
    }
}
