/*
 * Handles taps for several screens with one listener class. An integer kind chosen at construction
 * picks the action and how the stored target object is cast. The actions clear a text field,
 * forward to a permission row's listener, close an activity, complete onboarding, or restart the
 * SOS screen's countdown. A target whose class does not fit its kind throws ClassCastException on
 * the first tap.
 */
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
                PermissionItemView item = (PermissionItemView) target;
                Intrinsics.checkNotNullParameter(item, "this$0");
                // Delegates to the listener stored on the permission row, so the row decides what
                // a tap does.
                item.listener.invoke();
                return;
            }
            case 2: {
                Activity activity = (CarrierSetupActivity) target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                return;
            }
            case 3: {
                OnboardingActivity onboarding = (OnboardingActivity) target;
                Intrinsics.checkNotNullParameter(onboarding, "this$0");
                // Ends onboarding through the activity's own finishWith, passing a fixed status
                // text.
                onboarding.finishWith("\u5df2\u5b8c\u6210");
                return;
            }
            case 4: {
                Activity activity = (SmsBoxActivity) target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                return;
            }
            // Restarts the countdown. The cancelled flag is reset and any tick already queued on
            // the main handler is removed first, so only the newly posted tick remains pending.
            default: {
                SosActivity sos = (SosActivity) target;
                Intrinsics.checkNotNullParameter(sos, "this$0");
                sos.cancelled = false;
                Handler handler = sos.mainHandler;
                TickRunnable tick = sos.countdownTick;
                handler.removeCallbacks(tick);
                // The count restarts from 3, and the first tick is posted 1000 ms after the tap.
                sos.countdownSeconds = 3;
                TextView countdown = sos.statusText;
                if (countdown == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("countdown");
                    throw null;
                }
                countdown.setText("\u5c06\u5728 3 \u79d2\u540e\u62e8\u6253\u7d27\u6025\u8054\u7cfb\u4eba\u2026");
                TextView countdownView = sos.statusText;
                if (countdownView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("countdown");
                    throw null;
                }
                countdownView.setTextColor(-11909572);
                handler.postDelayed(tick, 1000L);
                return;
            }
        }
    }
}
