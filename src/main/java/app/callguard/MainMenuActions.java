/*
 * Bundles the main screen's menu actions into one no-argument Kotlin function whose integer kind,
 * fixed at construction, picks the action, so one class can back many buttons. Actions request
 * runtime permissions or system roles with MainActivity's request codes, play a prompt preview,
 * flip a test flag in preferences, show call-log diagnostics, or open another screen. Kind 11 and
 * any kind outside 0 to 10 open the settings screen.
 */
package app.callguard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrodor.app.ListManagerActivity;
import com.lanrodor.app.MainActivity;
import com.lanrodor.app.MessageCenterActivity;
import com.lanrodor.app.SettingsActivity;
import com.lanrodor.app.SmsBoxActivity;
import com.lanrodor.app.SosActivity;

/**
 * MainActivity menu actions selected by kind. Every branch returns Unit.INSTANCE after acting.
 */
public final class MainMenuActions extends Lambda implements Function0 {
    public final int kind;
    public final MainActivity activity;

    /**
     * Arity 0 is passed to Lambda to match Function0.
     */
    public MainMenuActions(MainActivity activity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // All four permissions go in one request under REQ_PERM, so their outcomes arrive
                // together in a single result callback.
                this.activity.requestPermissions(new String[]{"android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG", "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"}, this.activity.REQ_PERM);
                return Unit.INSTANCE;
            case 1:
                SmsGreetingHelper.playPromptPreview(this.activity);
                Toast.makeText(this.activity, "正在播放提示语", 0).show();
                return Unit.INSTANCE;
            case 2:
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "c");
                SharedPreferences sp = activity.getSharedPreferences("lanrodor", 0);
                Intrinsics.checkNotNullExpressionValue(sp, "getSharedPreferences(...)");
                // Inverts the stored flag. A missing key counts as false, so the first tap stores
                // true.
                boolean on = !sp.getBoolean("test_ignore_contacts", false);
                SharedPreferences sp2 = activity.getSharedPreferences("lanrodor", 0);
                Intrinsics.checkNotNullExpressionValue(sp2, "getSharedPreferences(...)");
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // syncAll and the read-back below already see the new value.
                sp2.edit().putBoolean("test_ignore_contacts", on).apply();
                activity.syncAll();
                SharedPreferences sp3 = activity.getSharedPreferences("lanrodor", 0);
                Intrinsics.checkNotNullExpressionValue(sp3, "getSharedPreferences(...)");
                // The message is built from a fresh read rather than the local value, and it is
                // shown with the long toast duration.
                Toast.makeText(activity, "已切换为：" + (sp3.getBoolean("test_ignore_contacts", false) ? "忽略（任意号码都会静默）" : "正常（家人电话会响铃）"), 1).show();
                return Unit.INSTANCE;
            case 3:
                MainActivity mainActivity = this.activity;
                // The call log is read before diagText is checked, so it is read even when the
                // text view turns out to be missing.
                String result = mainActivity.readCallLog();
                TextView textView = mainActivity.diagText;
                // Tapping before diagText exists ends in throwUninitializedPropertyAccessException.
                if (textView != null) {
                    textView.setText(result);
                    // Newlines become " | " so the whole result fits on one log line.
                    Log.i("LanrodorDiag", "CALL_LOG " + StringsKt.replace(result, "\n", " | ", false));
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("diagText");
                throw null;
            case 4:
                // Each role request carries its own request code, REQ_DIALER here and
                // REQ_SCREENING below.
                this.activity.requestRole("android.app.role.DIALER", this.activity.REQ_DIALER);
                return Unit.INSTANCE;
            case 5:
                this.activity.requestRole("android.app.role.CALL_SCREENING", this.activity.REQ_SCREENING);
                return Unit.INSTANCE;
            case 6:
                this.activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, this.activity.REQ_MIC);
                return Unit.INSTANCE;
            case 7:
                // Kinds 7 to 10 and the default each start one activity without finishing
                // MainActivity, so it stays on the back stack.
                this.activity.startActivity(new Intent(this.activity, MessageCenterActivity.class));
                return Unit.INSTANCE;
            case 8:
                this.activity.startActivity(new Intent(this.activity, SmsBoxActivity.class));
                return Unit.INSTANCE;
            case 9:
                this.activity.startActivity(new Intent(this.activity, ListManagerActivity.class));
                return Unit.INSTANCE;
            case 10:
                this.activity.startActivity(new Intent(this.activity, SosActivity.class));
                return Unit.INSTANCE;
            default:
                this.activity.startActivity(new Intent(this.activity, SettingsActivity.class));
                return Unit.INSTANCE;
        }
    }
}
