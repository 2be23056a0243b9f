/*
 * Wraps the settings screen's button actions as a zero-argument Kotlin function, so one class can
 * serve every button by carrying an action code. invoke dispatches on that code. The actions are:
 * edit the stored own number through a dialog, send a test SMS to that number, toggle SMS
 * fallback, play a prompt preview, play the alert tone, or open notification settings. Every
 * branch returns Unit.INSTANCE. The number and fallback actions share the private "lanrodor"
 * preferences with DialogActionListener. The own-number dialog hands its save step to
 * DialogActionListener kind 0, which recreates the screen. The fallback toggle recreates it
 * directly.
 */
package app.callguard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;
import android.text.InputType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import com.lanrodor.app.SettingsActivity;

public final class SettingsActionTask extends Lambda implements Function0 {
    /**
     * Codes 0 to 4 select specific actions, and any other value opens notification settings.
     */
    public final int action;
    public final SettingsActivity activity;

    public SettingsActionTask(SettingsActivity activity, int action) {
        // Arity 0 matches Function0, since invoke takes no arguments.
        super(0);
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0: {
                SettingsActivity c = this.activity;
                c.getClass();
                EditText input = new EditText(c);
                input.setHint("\u672c\u673a\u53f7\u7801\uff08\u4ec5\u5b58\u672c\u673a\uff09");
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                // A missing key defaults to "", and the null check covers a null result as well.
                String v = c.getSharedPreferences("lanrodor", 0).getString("user_number", "");
                if (v == null) v = "";
                input.setText(v);
                // Places the cursor after the prefilled number so the user can keep typing or
                // delete from the end.
                input.setSelection(input.getText().length());
                // Negative button has no listener, so cancel just dismisses. Save passes the
                // activity and field to DialogActionListener kind 0.
                new AlertDialog.Builder(c).setTitle("\u672c\u673a\u53f7\u7801").setMessage("\u7528\u4e8e\u8bc6\u522b\u547c\u8f6c\u6e90\uff0c\u4ec5\u5b58\u672c\u673a\u3001\u4e0d\u4e0a\u4f20\u3002").setView(input).setPositiveButton("\u4fdd\u5b58", new DialogActionListener(c, input, 0)).setNegativeButton("\u53d6\u6d88", null).show();
                return Unit.INSTANCE;
            }
            case 1: {
                Context c = this.activity;
                Intrinsics.checkNotNullParameter(c, "c");
                String v = c.getSharedPreferences("lanrodor", 0).getString("user_number", "");
                if (v == null) v = "";
                String own = CallRules.normalizeNumber(v);
                // With no own number set, a SendResult marked unsent is built locally and no SMS
                // is attempted. Otherwise SmsGreetingHelper sends to the normalised own number.
                SendResult r = StringsKt.isBlank(own) ? new SendResult("\u672c\u673a\u53f7\u7801\u672a\u8bbe\u7f6e\uff08\u5148\u586b\u300e\u672c\u673a\u53f7\u7801\u300f\uff09", "", false) : SmsGreetingHelper.sendGreetingSms(c, own, true);
                boolean sent = r.sent;
                String info = r.reason;
                Log.i("LanrodorSms", "\u6d4b\u8bd5\u77ed\u4fe1 sent=" + sent + " \u539f\u56e0=" + info);
                // Length 1 is a long toast. The prefix is chosen by sent, and the reason text is
                // appended in both cases.
                Toast.makeText(c, (sent ? new StringBuilder("\u5df2\u63d0\u4ea4\u53d1\u9001\uff0c\u7b49\u56de\u6267\uff1a") : new StringBuilder("\u672a\u53d1\u51fa\uff1a")).append(info).toString(), 1).show();
                return Unit.INSTANCE;
            }
            case 2: {
                SettingsActivity c = this.activity;
                // 0 means granted. Without SEND_SMS the tap only asks for permission under request
                // code 8802 and leaves the switch unchanged, so the user must tap again after
                // granting.
                if (c.checkSelfPermission("android.permission.SEND_SMS") != 0) {
                    Toast.makeText(c, "\u8bf7\u5148\u5728\u5f39\u7a97\u91cc\u5141\u8bb8\u300c\u53d1\u9001\u77ed\u4fe1\u300d\uff0c\u5426\u5219\u515c\u5e95\u77ed\u4fe1\u53d1\u4e0d\u51fa\u53bb", 1).show();
                    c.requestPermissions(new String[]{"android.permission.SEND_SMS"}, 8802);
                } else {
                    SharedPreferences prefs = c.getSharedPreferences("lanrodor", 0);
                    Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
                    // The key defaults to true, so on a fresh install the first successful tap
                    // stores false.
                    boolean newVal = !prefs.getBoolean("sms_fallback_on", true);
                    SharedPreferences p = c.getSharedPreferences("lanrodor", 0);
                    Intrinsics.checkNotNullExpressionValue(p, "getSharedPreferences(...)");
                    p.edit().putBoolean("sms_fallback_on", newVal).apply();
                    // Reads the value back only to log what was stored after the write.
                    SharedPreferences check = c.getSharedPreferences("lanrodor", 0);
                    Intrinsics.checkNotNullExpressionValue(check, "getSharedPreferences(...)");
                    Log.i("LanrodorPrefs", "\u77ed\u4fe1\u515c\u5e95\u5f00\u5173\u5199\u5165 \u2192 \u56de\u8bfb " + check.getBoolean("sms_fallback_on", true));
                    // Recreating redraws the screen so the switch shows the new value.
                    c.recreate();
                }
                return Unit.INSTANCE;
            }
            case 3:
                SmsGreetingHelper.playPromptPreview(this.activity);
                return Unit.INSTANCE;
            case 4: {
                Handler handler = AlertTonePlayer.mainHandler;
                AlertTonePlayer.playAlert(this.activity);
                return Unit.INSTANCE;
            }
            default: {
                SettingsActivity s = this.activity;
                // POST_NOTIFICATIONS is a runtime permission only from API 33. On older versions,
                // or once it is granted, the tap goes straight to the settings screens.
                if (Build.VERSION.SDK_INT >= 33 && s.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                    s.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 8801);
                } else {
                    s.getClass();
                    try {
                        // Tries the app's notification settings page first. If starting it throws,
                        // it falls back to the app details page, and then to a toast telling the
                        // user to open settings by hand.
                        s.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", s.getPackageName()));
                    } catch (Throwable th) {
                        try {
                            s.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + s.getPackageName())));
                        } catch (Throwable th2) {
                            Toast.makeText(s, "\u8bf7\u624b\u52a8\u6253\u5f00\u7cfb\u7edf\u8bbe\u7f6e \u2192 \u901a\u77e5", 0).show();
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
