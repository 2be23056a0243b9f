/*
 * Runs one of four carrier call-forwarding actions for the carrier setup screen, chosen by the
 * kind value fixed at construction. Kind 0 validates the typed target number, stores it and sends
 * the forwarding-setup code. Kind 1 starts the chain of forwarding-status checks on the main
 * thread. Kind 2 sends the cancel-all code, and any other kind opens the dialer on the profile's
 * hotline. Every branch reports progress through the activity's log and returns Unit.
 */
package app.callguard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.lanrodor.app.CarrierSetupActivity;

import java.util.ArrayList;
import java.util.List;

public final class CarrierSetupActions extends Lambda implements Function0 {
    /**
     * Selects the branch in invoke: 0 sets the target, 1 checks status, 2 cancels, and any other
     * value opens the dialer.
     */
    public final int kind;
    public final CarrierSetupActivity activity;

    public CarrierSetupActions(CarrierSetupActivity activity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        CarrierSetupActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                EditText editText = activity.targetInput;
                // This check sits outside any try, so an uninitialized input field throws to the
                // caller instead of being logged.
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("targetInput");
                    throw null;
                }
                String rawTarget = editText.getText().toString();
                String normalizePhoneNumber = CarrierRegistry.normalizePhoneNumber(rawTarget);
                // A null result from normalizePhoneNumber counts as invalid input. Nothing is
                // saved or sent, and the log tells the user to enter digits only, 5 to 20 of them.
                if (normalizePhoneNumber == null) {
                    activity.appendLog("目标号不合法：请只填数字（5~20 位）");
                } else {
                    SharedPreferences prefs = activity.getSharedPreferences("lanrodor", 0);
                    Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
                    // The normalized number is saved before the code is sent, so it is kept even
                    // if the carrier request later fails.
                    prefs.edit().putString("forward_target", normalizePhoneNumber).apply();
                    activity.appendLog("正在发送设置指令 **67*" + normalizePhoneNumber + "# …（等运营商回话）");
                    CallHelper.queryForwardCode(activity, normalizePhoneNumber, new CarrierReportHandler(activity, 2));
                }
                return unit;
            }
            case 1: {
                activity.appendLog("开始回查（依次查询 5 条转发状态，约需 10~20 秒）…");
                // Each branch gives CarrierReportHandler a different integer (2, 1, 0) along with
                // the activity.
                CarrierReportHandler callback = new CarrierReportHandler(activity, 1);
                Context appContext = activity.getApplicationContext();
                Looper looper = Looper.getMainLooper();
                Handler handler = new Handler(looper);
                List checks = ForwardingChecks.ALL_CHECKS;
                ArrayList results = new ArrayList<>(checks.size());
                // The check list, an empty results list sized to match it, the app context, the
                // main-thread handler and the callback all go to CheckRunner, which is posted to
                // run on the main looper. The log message says five checks run one after another.
                handler.post(new CheckRunner(checks, appContext, results, handler, callback));
                return unit;
            }
            case 2: {
                activity.appendLog("正在取消全部呼转 ##002# …");
                CarrierReportHandler callback2 = new CarrierReportHandler(activity, 0);
                // The cancel code goes out over USSD, and the callback is wrapped in
                // CallbackAdapter instead of being passed directly.
                CallHelper.sendUssd(activity, "##002#", new CallbackAdapter(1, callback2));
                return unit;
            }
            default: {
                // The profile checks sit inside this try, so a missing profile or a failed dialer
                // launch ends in the failure log line instead of a crash.
                try {
                    CarrierProfile carrierProfile = activity.profile;
                    if (carrierProfile == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("profile");
                        throw null;
                    }
                    Uri parse = Uri.parse("tel:" + carrierProfile.officialHotline);
                    Intent intent = new Intent("android.intent.action.DIAL", parse);
                    activity.startActivity(intent);
                    CarrierProfile profile = activity.profile;
                    if (profile == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("profile");
                        throw null;
                    }
                    activity.appendLog("已打开拨号盘：" + profile.officialHotline);
                } catch (Throwable e) {
                    activity.appendLog("打开拨号盘失败：" + e.getMessage());
                }
                return unit;
            }
        }
    }
}
