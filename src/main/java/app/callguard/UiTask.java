package app.callguard;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanrodor.app.WebUiActivity;

import org.json.JSONObject;

/**
 * Kind 0 shows text as a short toast. Any other kind injects text into the page as JSON.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final WebUiActivity activity;
    public final String text;

    public UiTask(WebUiActivity this_, String str, int i) {
        this.kind = i;
        this.activity = this_;
        this.text = str;
    }

    @Override
    public final void run() {
        String str = this.text;
        WebUiActivity this$0 = this.activity;
        switch (this.kind) {
            case 0: {
                boolean $logging = WebUiActivity.uncaughtHandlerInstalled;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(str, "$msg");
                Toast.makeText(this$0, str, 0).show();
                return;
            }
            default: {
                boolean $logging2 = WebUiActivity.uncaughtHandlerInstalled;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(str, "$json");
                Object outcome;
                try {
                    WebView webView = this$0.webView;
                    if (webView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    // JSONObject.quote turns the payload into a JavaScript string literal, so
                    // quotes or newlines cannot break the statement. The window.Lanrodor check
                    // makes the call do nothing when the page lacks that object.
                    webView.evaluateJavascript("window.Lanrodor && window.Lanrodor.applyData(" + JSONObject.quote(str) + ")", null);
                    outcome = Unit.INSTANCE;
                } catch (Throwable th) {
                    outcome = new Result.Failure(th);
                }
                Throwable error = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                // Injection failures are logged and never rethrown.
                if (error != null) {
                    HashUtil.logWarning("注入失败: ", error.getMessage(), "LanrodorWebUi");
                }
                return;
            }
        }
    }
}
