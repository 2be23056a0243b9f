/*
 * Runnable that passes a stored JSONObject to a Kotlin callback and skips the call when the
 * callback is null.
 */
package app.callguard;

import kotlin.jvm.functions.Function1;
import org.json.JSONObject;

public final class JsonCallbackRunner implements Runnable {
    public final int mode;
    public final Function1 callback;
    public final JSONObject json;

    public JsonCallbackRunner(Function1 callback, JSONObject json, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.json = json;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                JSONObject payload = this.json;
                Function1 listener = this.callback;
                if (listener != null) {
                    // In mode 0, any Throwable from the callback is caught and logged as a warning
                    // with its message under the "LanrodorApi" tag, so it cannot escape run and
                    // reach the thread executing it.
                    try {
                        listener.invoke(payload);
                    } catch (Throwable th) {
                        HashUtil.logWarning("\u56de\u8c03\u5f02\u5e38: ", th.getMessage(), "LanrodorApi");
                    }
                }
                break;
            default:
                Function1 defaultListener = this.callback;
                if (defaultListener != null) {
                    // Other modes call the callback unguarded, so its exceptions propagate out of
                    // run.
                    defaultListener.invoke(this.json);
                }
                break;
        }
    }
}
