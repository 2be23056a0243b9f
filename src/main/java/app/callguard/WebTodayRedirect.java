/*
 * Receives the string result of a JavaScript evaluation in WebUiActivity and uses it to choose
 * between two moves. If the page reports a view other than today, the page is told to switch to
 * today. If it reports today or nothing, the activity finishes.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lanrodor.app.WebUiActivity;

public final class WebTodayRedirect implements ValueCallback {
    public final WebUiActivity activity;

    public WebTodayRedirect(WebUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        WebUiActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // A null result is treated as an empty string, which leads to finish below.
        if (result == null) {
            result = "";
        }
        // Strip the surrounding quotes of the JavaScript string result.
        char[] quoteChars = {'"'};
        int end = result.length() - 1;
        int start = 0;
        boolean startFound = false;
        // Start first advances over leading quotes, then end moves back over trailing ones, so
        // every quote at each end is removed, not just one. For example, "\"settings\"" becomes
        // settings, and a string made only of quotes becomes empty.
        while (start <= end) {
            char ch = result.charAt(!startFound ? start : end);
            int matchIndex = 0;
            while (true) {
                if (matchIndex >= 1) {
                    matchIndex = -1;
                    break;
                }
                if (ch == quoteChars[matchIndex]) {
                    break;
                }
                matchIndex++;
            }
            boolean match = matchIndex >= 0;
            if (!startFound) {
                if (!match) {
                    startFound = true;
                    continue;
                }
                start++;
                continue;
            }
            if (!match) {
                break;
            }
            end--;
        }
        String page = result.subSequence(start, end + 1).toString();
        // Both "today" and a blank string finish the activity. Any other name, such as settings,
        // runs goto('today') and keeps the activity open.
        if (!Intrinsics.areEqual(page, "today") && !StringsKt.isBlank(page)) {
            WebView webView = activity.webView;
            if (webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            webView.evaluateJavascript("goto('today')", null);
        } else {
            activity.finish();
        }
    }
}
