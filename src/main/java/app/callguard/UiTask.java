/*
 * Runs on the UI thread to deliver text from background work to WebUiActivity. The text appears
 * either as a short toast or, for JSON, as the argument to the page's data-applying JavaScript
 * function. BackgroundTask posts the injection kind with a state snapshot. Any failure during
 * injection is caught and logged rather than thrown.
 */
package app.callguard;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanrodor.app.WebUiActivity;

import org.json.JSONObject;

public final class UiTask implements Runnable {
    public final int kind;
    public final WebUiActivity activity;
    public final String text;

    public UiTask(WebUiActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        String text = this.text;
        WebUiActivity activity = this.activity;
        switch (this.kind) {
            // Kind 0 shows the text as a short toast.
            case 0: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(text, "$msg");
                Toast.makeText(activity, text, 0).show();
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(text, "$json");
                // The outcome mirrors Kotlin's Result. It is Unit on success and otherwise a
                // Failure holding the exception, which is then unwrapped and logged.
                Object outcome;
                try {
                    WebView webView = activity.webView;
                    if (webView == null) {
                        // A WebView not yet set up throws here, inside the try, so it ends as a
                        // logged warning instead of a crash.
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    // JSONObject.quote turns the payload into a JavaScript string literal, so
                    // quotes or newlines cannot break the statement. The window.Lanrodor check
                    // makes the call do nothing when the page lacks that object.
                    webView.evaluateJavascript("window.Lanrodor && window.Lanrodor.applyData(" + JSONObject.quote(text) + ")", null);
                    outcome = Unit.INSTANCE;
                } catch (Throwable th) {
                    outcome = new Result.Failure(th);
                }
                Throwable error = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
                if (error != null) {
                    // Only the exception message is logged, under the LanrodorWebUi tag.
                    HashUtil.logWarning("注入失败: ", error.getMessage(), "LanrodorWebUi");
                }
                return;
            }
        }
    }
}
