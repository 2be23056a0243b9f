/*
 * Hosts the web version of the UI: a single WebView with JavaScript and DOM storage enabled loads
 * the bundled page and exposes a WebUiBridge as "LanrodorBridge". The public methods let the
 * bridge reach native features: a toast posted to the UI thread, a background snapshot refresh,
 * the notification tone picker, battery settings and adding a number to a list. Results for
 * request codes 8804 and 8806, and permission results for 8805, each trigger refreshAsync; for
 * 8806 the picked tone is also stored first. Back presses are not passed to the system directly:
 * the page's current page name goes to WebTodayRedirect.
 */
package com.lanrodor.app;

import app.callguard.BackgroundTask;
import app.callguard.BridgeWebViewClient;
import app.callguard.CallHelper;
import app.callguard.CallRules;
import app.callguard.CrashReportHandler;
import app.callguard.ScreeningTask;
import app.callguard.UiTask;
import app.callguard.WebConsoleClient;
import app.callguard.WebTodayRedirect;
import app.callguard.WebUiBridge;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;

import kotlin.text.StringsKt;

/**
 * 网页版界面：WebView 加载 assets 里的页面，页面通过 LanrodorBridge 调回本地功能，
 * 数据快照由 refreshAsync 在后台生成后注入 window.Lanrodor.applyData。
 */
public final class WebUiActivity extends Activity {

    /** Set once the crash handler is installed; it stays for the whole process. */
    public static boolean uncaughtHandlerInstalled;

    /**
     * Public so callers outside the class, such as the tests, can reach the WebView and the
     * interface registered on it.
     */
    public WebView webView;
    private WebUiBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static flag makes the crash handler wrap the previous default only once per process.
        // A later instance would otherwise wrap the CrashReportHandler inside another one.
        if (!uncaughtHandlerInstalled) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
            uncaughtHandlerInstalled = true;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        bridge = new WebUiBridge(this);
        // Registered before loadUrl, so the page can call the bridge from its first load.
        webView.addJavascriptInterface(bridge, "LanrodorBridge");
        webView.setWebViewClient(new BridgeWebViewClient(this));
        webView.setWebChromeClient(new WebConsoleClient());
        setContentView(webView);
        webView.loadUrl("file:///android_asset/webui.html");
    }

    /**
     * Posts through runOnUiThread, so background threads may call it too.
     */
    public void showToast(String msg) {
        runOnUiThread(new UiTask(this, msg, 0));
    }

    /** Builds the snapshot off the UI thread; UiTask kind 1 injects it into the page. */
    public void refreshAsync() {
        new Thread(new BackgroundTask(this, 4)).start();
    }

    public void pickNotificationTone() {
        try {
            // An empty or blank stored value means no tone was chosen yet, so the picker gets no
            // existing URI.
            String current = CallHelper.getLanrodorPrefs(this).getString("sms_tone_uri", "");
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "选择收到回复的提示音");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            if (current != null && !StringsKt.isBlank(current)) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(current));
            }
            // 8806 is the code that onActivityResult checks to store the choice.
            startActivityForResult(intent, 8806);
        } catch (Throwable e) {
            // Any failure to start the picker becomes a toast carrying the exception message.
            showToast("打不开铃声选择：" + e.getMessage());
        }
    }

    public void openBatterySettings() {
        try {
            startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } catch (Throwable e) {
            showToast("打不开电池设置，请到系统设置里关闭本应用的电池优化");
        }
    }

    /** Result of the "添加号码" dialog: the whitelist (加白) or the blacklist (拉黑) action of the bridge. */
    public void updateListEntry(String rawText, boolean toWhitelist) {
        // Null counts as empty and the text is trimmed before normalizing. A blank result stops
        // here with "请输入号码".
        String number = CallRules.normalizeNumber(rawText == null ? "" : rawText.trim());
        if (StringsKt.isBlank(number)) {
            showToast("请输入号码");
            return;
        }
        // Refused as the lists screen refuses it, with the same message.
        if (!CallRules.isValidNumber(number)) {
            showToast(ListManagerActivity.INVALID_NUMBER);
            return;
        }
        // Kind 7 adds to the whitelist and kind 3 to the blacklist. It runs synchronously on the
        // calling thread.
        new ScreeningTask(bridge, number, toWhitelist ? 7 : 3).run();
    }

    @Override
    public void onBackPressed() {
        // super is never called here. The script yields the page name, or '' when window.Lanrodor
        // is undefined, and WebTodayRedirect decides what to do with it.
        webView.evaluateJavascript("(window.Lanrodor && window.Lanrodor.page) || ''", new WebTodayRedirect(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refreshes whatever was granted or denied, so the page reflects the new permission state.
        if (requestCode == 8805) refreshAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8806 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null picked URI is stored as an empty string, which pickNotificationTone later
            // treats as no choice.
            CallHelper.getLanrodorPrefs(this).edit().putString("sms_tone_uri", uri == null ? "" : uri.toString()).apply();
        }
        // These two codes refresh regardless of resultCode, so a cancelled screen still refreshes
        // the page.
        if (requestCode == 8804 || requestCode == 8806) refreshAsync();
    }
}
