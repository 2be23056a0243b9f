/*
 * Forwards each JavaScript console message from a WebView to logcat at info level, with its level,
 * text and source line number.
 */
package app.callguard;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/** 把 WebView 的 JS console 输出转发到 logcat（tag LanrodorWebUi）。 */
public final class WebConsoleClient extends WebChromeClient {
    @Override public final boolean onConsoleMessage(ConsoleMessage cm) {
        // Each part becomes null when the message is null, so the log line still prints.
        ConsoleMessage.MessageLevel lvl = cm != null ? cm.messageLevel() : null;
        String msg = cm != null ? cm.message() : null;
        Integer line = cm != null ? Integer.valueOf(cm.lineNumber()) : null;
        Log.i("LanrodorWebUi", "JS_CONSOLE[" + lvl + "] " + msg + " @" + line);
        // Returning true tells the WebView the message was handled.
        return true;
    }
}
