package app.callguard;

import com.lanrodor.app.WebUiActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Reports an uncaught exception, then hands it to the handler installed earlier, so the usual
 * crash handling still follows.
 */
public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    public final WebUiActivity activity;
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashReportHandler(WebUiActivity this_, Thread.UncaughtExceptionHandler previousHandler2) {
        this.activity = this_;
        this.previousHandler = previousHandler2;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable throwable) {
        boolean $logging = WebUiActivity.uncaughtHandlerInstalled;
        WebUiActivity this$0 = this.activity;
        j.f_2.e(this$0, "this$0");
        try {
            StackTraceElement[] stack = throwable.getStackTrace();
            j.f_2.d(stack, "getStackTrace(...)");
            // At most the first five frames go into the report.
            Iterable frames = c.k_2.a;
            int length = stack.length;
            int index = 0;
            // For example, a 12-frame trace keeps frames 0 to 4 and a 3-frame trace keeps all
            // three. An empty trace leaves frames as c.k_2.a.
            if (5 < length) {
                ArrayList list = new ArrayList<>(5);
                frames = list;
                int total = stack.length;
                int count = 0;
                for (; index < total; index++) {
                    list.add(stack[index]);
                    if (++count == 5) {
                        break;
                    }
                }
            } else {
                int total = stack.length;
                if (total != 0) {
                    frames = total != 1 ? new ArrayList<>(new c.a_2(stack)) : AppPrefs.listOf(stack[0]);
                }
            }
            // The kept frames are joined with " <- ".
            String trace = c.c_2.x0(frames, " <- ", null, null, ReportFormatter.stackFrameLine, 30);
            ExecutorService executor = ReportClient.executor;
            ReportClient.report(this$0, "crash", throwable.getClass().getSimpleName() + ": " + throwable.getMessage() + " @ " + trace, 4);
        } catch (Throwable ignored) {
        }
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.previousHandler;
        // With no previous handler, the exception goes no further.
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(t, throwable);
        }
    }
}
