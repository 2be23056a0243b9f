package app.callguard;

public final class CallbackRunner implements Runnable {
    public final int mode;
    public final i.l_2 callback;

    public CallbackRunner(i.l_2 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Both modes do the same thing: call the callback with null. A null callback is a no-op,
        // and any exception from the callback propagates.
        switch (this.mode) {
            case 0:
                i.l_2 listener = this.callback;
                if (listener != null) {
                    listener.b(null);
                }
                break;
            default:
                i.l_2 defaultListener = this.callback;
                if (defaultListener != null) {
                    defaultListener.b(null);
                }
                break;
        }
    }
}
