package app.callguard;

import java.util.concurrent.ThreadFactory;

/** Daemon threads for the report executor, so pending reports never keep the process alive. */
public final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "LanrodorReport");
        thread.setDaemon(true);
        return thread;
    }
}
