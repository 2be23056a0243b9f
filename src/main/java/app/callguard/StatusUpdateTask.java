/*
 * A Runnable run on the UI thread that reports a call-forwarding result. It appends a log line
 * that starts with a success or failure prefix, then refreshes the status line from
 * forwardStatusText. Kind 0 reports a cancel result, and any other kind reports a set result and
 * also shows a toast.
 */
package app.callguard;

import android.widget.TextView;
import android.widget.Toast;

import com.lanrodor.app.CarrierSetupActivity;

import kotlin.jvm.internal.Intrinsics;

/** 把运营商设置/取消的结果派发到 UI 线程：追加日志并刷新状态行。 */
public final class StatusUpdateTask implements Runnable {
    public final int kind;
    public final CarrierSetupActivity activity;
    public final boolean success;
    public final String message;

    public StatusUpdateTask(CarrierSetupActivity activity, boolean success, String message, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.success = success;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CarrierSetupActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String message = this.message;
                Intrinsics.checkNotNullParameter(message, "$msg");
                activity.appendLog((this.success ? "✅ 已取消：" : "⚠️ 取消失败：") + message);
                // statusLine is late-initialized; if it is still unset, the task throws after the
                // log line has already been appended.
                TextView textView = activity.statusLine;
                if (textView != null) {
                    textView.setText(activity.forwardStatusText());
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("statusLine");
                    throw null;
                }
            default:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                Intrinsics.checkNotNullParameter(this.message, "$msg");
                this.activity.appendLog((this.success ? "✅ 设置成功：" : "⚠️ 设置未确认：") + this.message);
                TextView textView2 = this.activity.statusLine;
                if (textView2 != null) {
                    textView2.setText(this.activity.forwardStatusText());
                    // Only the set branch shows a toast; a cancel result is reported only through
                    // the log and the status line.
                    Toast.makeText(this.activity, this.success ? "已设置遇忙转移" : "运营商未确认，请按回话原文核对", 0).show();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("statusLine");
                    throw null;
                }
        }
    }
}
