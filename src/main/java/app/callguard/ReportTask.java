/*
 * Posts one blocked-call record to the blocked endpoint under the given base. Fields map to JSON
 * keys as follows: result to "reason", purpose to "channel" and secretary to "sms_sent", with the
 * current time added as "ts".
 */
package app.callguard;

import android.util.Log;
import org.json.JSONObject;

/** One blocked-call report, POSTed to the cloud on ReportClient's single thread; errors are only logged. */
public final class ReportTask implements Runnable {
    public final String apiBase;
    public final String number;
    public final String result;
    public final String purpose;
    public final boolean secretary;

    public ReportTask(String apiBase, String number, String result, String purpose, boolean secretary) {
        this.apiBase = apiBase;
        this.number = number;
        this.result = result;
        this.purpose = purpose;
        this.secretary = secretary;
    }

    @Override
    public void run() {
        try {
            JSONObject body = new JSONObject();
            body.put("number", number);
            body.put("reason", result);
            body.put("channel", purpose);
            body.put("sms_sent", secretary);
            body.put("ts", System.currentTimeMillis());
            // postJson returns null on failure, so ok=false is logged both when the request fails
            // and when the reply lacks a true "ok".
            JSONObject answer = ApiTask.postJson(apiBase + "/api/v1/blocked", body);
            Log.i("LanrodorReport", "拦截上报 " + number + " ok=" + (answer != null && answer.optBoolean("ok")));
        } catch (Throwable e) {
            HashUtil.logWarning("拦截上报失败: ", e.getMessage(), "LanrodorReport");
        }
    }
}
