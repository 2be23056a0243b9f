package app.callguard;

import android.widget.TextView;
import android.widget.Toast;

import com.lanrodor.app.CarrierSetupActivity;

import kotlin.jvm.internal.Intrinsics;

/** 把运营商设置/取消的结果派发到 UI 线程：追加日志并刷新状态行。 */
public final class StatusUpdateTask implements Runnable {
    /**
     * A kind of 0 reports a cancel result; any other value reports a set result.
     */
    public final int kind;
    public final CarrierSetupActivity activity;
    public final boolean success;
    public final String message;

    public StatusUpdateTask(CarrierSetupActivity carrierSetupActivity, boolean z, String str, int i) {
        this.kind = i;
        this.activity = carrierSetupActivity;
        this.success = z;
        this.message = str;
    }

    /**
     * This touches views, so it must run on the UI thread. CarrierReportHandler posts it through
     * runOnUiThread.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CarrierSetupActivity carrierSetupActivity = this.activity;
                Intrinsics.checkNotNullParameter(carrierSetupActivity, "this$0");
                String str = this.message;
                Intrinsics.checkNotNullParameter(str, "$msg");
                // The success flag only picks the prefix; the carrier message is appended
                // unchanged.
                carrierSetupActivity.appendLog((this.success ? "✅ 已取消：" : "⚠️ 取消失败：") + str);
                TextView textView = carrierSetupActivity.statusLine;
                if (textView != null) {
                    // The status line is rebuilt from forwardStatusText after logging, rather than
                    // derived from the message.
                    textView.setText(carrierSetupActivity.forwardStatusText());
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("statusLine");
                    throw null;
                }
            default:
                CarrierSetupActivity carrierSetupActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(carrierSetupActivity2, "this$0");
                String str2 = this.message;
                Intrinsics.checkNotNullParameter(str2, "$msg");
                boolean z = this.success;
                carrierSetupActivity2.appendLog((z ? "✅ 设置成功：" : "⚠️ 设置未确认：") + str2);
                TextView textView2 = carrierSetupActivity2.statusLine;
                if (textView2 != null) {
                    textView2.setText(carrierSetupActivity2.forwardStatusText());
                    // Only the set path shows a toast; the cancel path just logs and refreshes.
                    Toast.makeText(carrierSetupActivity2, z ? "已设置遇忙转移" : "运营商未确认，请按回话原文核对", 0).show();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("statusLine");
                    throw null;
                }
        }
    }
}
