package app.callguard;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面加载完成后探测桥对象，再让 activity 注入数据。
 */
public final class BridgeWebViewClient extends WebViewClient {
    public final com.lanrodor.app.WebUiActivity activity;

    public BridgeWebViewClient(com.lanrodor.app.WebUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Log.i("LanrodorWebUi", "页面加载完成 → 注入数据");
        // 探针：回报 window.LanrodorBridge、addNumber 和 window.Lanrodor 的类型
        if (view != null) {
            // If LanrodorBridge is undefined, reading addNumber throws. The script catches this and
            // returns 'ERR:' text instead.
            view.evaluateJavascript("(function(){try{return typeof window.LanrodorBridge + ',' + (typeof window.LanrodorBridge.addNumber) + ',' + (typeof window.Lanrodor) }catch(e){return 'ERR:'+e}})()", new BridgeProbeCallback());
        }
        // This runs even when view is null. evaluateJavascript is asynchronous, so the probe
        // result may arrive after this.
        activity.refreshAsync();
    }
}
