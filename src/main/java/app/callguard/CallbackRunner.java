/*
 * Runnable that, when run, calls the stored Kotlin callback with a null argument and does nothing
 * if the callback itself is null; both mode branches behave the same, and exceptions from the
 * callback are not caught here.
 */
package app.callguard;

import kotlin.jvm.functions.Function1;
public final class CallbackRunner implements Runnable {
    public final int mode;
    public final Function1 callback;

    public CallbackRunner(Function1 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Function1 listener = this.callback;
                if (listener != null) {
                    listener.invoke(null);
                }
                break;
            default:
                Function1 defaultListener = this.callback;
                if (defaultListener != null) {
                    defaultListener.invoke(null);
                }
                break;
        }
    }
}
