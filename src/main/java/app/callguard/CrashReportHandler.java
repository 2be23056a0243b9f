/*
 * Acts as a thread's uncaught-exception handler. It turns a crash into one short text line holding
 * the exception class, its message and up to five stack frames, and sends it through ReportClient.
 * It then passes the same crash to the handler that was installed before it. Reporting is best
 * effort: any error while building or sending the report is swallowed and the chain continues.
 */
package app.callguard;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import com.lanrodor.app.WebUiActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    public final WebUiActivity activity;
    /**
     * This may be null, in which case nothing runs after the report.
     */
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashReportHandler(WebUiActivity activity, Thread.UncaughtExceptionHandler previousHandler) {
        this.activity = activity;
        this.previousHandler = previousHandler;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable throwable) {
        WebUiActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        try {
            StackTraceElement[] stack = throwable.getStackTrace();
            Intrinsics.checkNotNullExpressionValue(stack, "getStackTrace(...)");
            // At most the first five frames go into the report.
            Iterable frames = CollectionsKt.emptyList();
            int length = stack.length;
            int index = 0;
            // For example, a 12-frame trace keeps frames 0 to 4 and a 3-frame trace keeps all
            // three. An empty trace leaves frames as CollectionsKt.emptyList().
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
                // A trace of exactly five frames also takes this branch, because 5 < 5 is false,
                // and all five frames are copied.
                int total = stack.length;
                if (total != 0) {
                    frames = total != 1 ? new ArrayList<>(Arrays.asList(stack)) : CallHelper.singletonListOf(stack[0]);
                }
            }
            // Frames are formatted by ReportFormatter.frameLocation and joined with " <- ". The
            // limit of -1 means no further truncation, so "..." is never appended.
            String trace = CollectionsKt.joinToString(frames, " <- ", "", "", -1, "...", ReportFormatter.frameLocation);
            ExecutorService executor = ReportClient.executor;
            // The text takes the form "IllegalStateException: msg @ frame <- frame", and a null
            // message appears as "null".
            ReportClient.report(activity, "crash", throwable.getClass().getSimpleName() + ": " + throwable.getMessage() + " @ " + trace, 4);
        } catch (Throwable ignored) {
        }
        // This is reached after a successful report and after a swallowed failure alike, so the
        // earlier handler still sees every crash.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.previousHandler;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(t, throwable);
        }
    }
}
