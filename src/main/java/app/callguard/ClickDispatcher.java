package app.callguard;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrodor.app.CarrierSetupActivity;
import com.lanrodor.app.OnboardingActivity;
import com.lanrodor.app.SmsBoxActivity;
import com.lanrodor.app.SosActivity;

/**
 * One click listener shared by several screens. The kind picks the action, and target is cast to
 * that action's type, so a mismatched pair throws ClassCastException on click.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                TextView it = (EditText) target;
                Intrinsics.checkNotNullParameter(it, "$e");
                it.setText("");
                return;
            }
            case 1: {
                PermissionItemView this_apply = (PermissionItemView) target;
                Intrinsics.checkNotNullParameter(this_apply, "this$0");
                this_apply.listener.invoke();
                return;
            }
            case 2: {
                Activity this$0 = (CarrierSetupActivity) target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.finish();
                return;
            }
            case 3: {
                OnboardingActivity this$0 = (OnboardingActivity) target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.finishWith("\u5df2\u5b8c\u6210");
                return;
            }
            case 4: {
                Activity this$0 = (SmsBoxActivity) target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.finish();
                return;
            }
            // Any kind outside 0 to 4 is treated as the SOS screen.
            default: {
                SosActivity this$0 = (SosActivity) target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // This restarts the countdown. Pending ticks are removed before a new one is
                // posted, so only one tick chain runs. The counter is reset to 3, matching the
                // text set below.
                this$0.cancelled = false;
                Handler handler = this$0.mainHandler;
                TickRunnable tick = this$0.countdownTick;
                handler.removeCallbacks(tick);
                this$0.countdownSeconds = 3;
                TextView countdown = this$0.statusText;
                if (countdown == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("countdown");
                    throw null;
                }
                countdown.setText("\u5c06\u5728 3 \u79d2\u540e\u62e8\u6253\u7d27\u6025\u8054\u7cfb\u4eba\u2026");
                TextView countdownView = this$0.statusText;
                if (countdownView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("countdown");
                    throw null;
                }
                countdownView.setTextColor(-11909572);
                // The first tick fires one second after the click.
                handler.postDelayed(tick, 1000L);
                return;
            }
        }
    }
}
