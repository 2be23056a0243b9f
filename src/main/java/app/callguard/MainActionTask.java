/*
 * Runs one of seven UI actions, chosen by kind, with target and payload cast to whatever types
 * that branch expects. The actions send a carrier SMS, focus a field and open a dialog, place a
 * call and close the dialer, and open the carrier setup screen. The rest save the user's number
 * and sync, stop a tone on the UI thread, and validate and save the API base address. Passing the
 * wrong kind for the objects given causes a ClassCastException.
 */
package app.callguard;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrodor.app.CarrierSetupActivity;
import com.lanrodor.app.ContactsActivity;
import com.lanrodor.app.DialerActivity;
import com.lanrodor.app.MainActivity;
import com.lanrodor.app.MessageDetailActivity;
import com.lanrodor.app.SettingsActivity;

public final class MainActionTask extends Lambda implements Function0 {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * The argument order is (target, payload, kind). Each branch defines what the two objects must
     * be.
     */
    public MainActionTask(Object target, Object payload, int kind) {
        super(0);
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        Object result = Unit.INSTANCE;
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                CarrierSetupActivity activity = (CarrierSetupActivity) payload;
                // Here target is a Pair of SMS text and destination number. A null pair makes this
                // branch do nothing.
                Pair pair = (Pair) target;
                if (pair != null) {
                    try {
                        Object sms = pair.getFirst();
                        Object number = pair.getSecond();
                        // API 31 and above get SmsManager from the activity's system services.
                        // Older versions use the default instance.
                        SmsManager mgr = Build.VERSION.SDK_INT >= 31 ? activity.getSystemService(SmsManager.class) : SmsManager.getDefault();
                        if (mgr != null) {
                            mgr.sendTextMessage((String) number, null, (String) sms, null, null);
                        }
                        activity.getClass();
                        Toast.makeText(activity, "已发出开通短信，请留意运营商回复", 0).show();
                        activity.appendLog("已发送短信 " + sms + " 到 " + number);
                    } catch (Throwable e) {
                        // Send failures are caught and only logged, so the screen stays usable.
                        activity.appendLog("发短信失败：" + e.getMessage());
                    }
                }
                return result;
            }
            case 1: {
                EditText editText = (EditText) target;
                editText.requestFocus();
                // Posting the dialog task after requestFocus makes it run on the view's queue once
                // the current UI work is done, not inside this call.
                editText.post(new DialogTask((ContactsActivity) payload, editText, 1));
                return result;
            }
            case 2: {
                String str = (String) payload;
                DialerActivity dialer = (DialerActivity) target;
                dialer.placeCall(str);
                // The dialer activity closes right after handing the number to placeCall.
                dialer.finish();
                return result;
            }
            case 3: {
                try {
                    ((MainActivity) target).startActivity(new Intent((MainActivity) payload, CarrierSetupActivity.class));
                    return result;
                } catch (Throwable e2) {
                    // On failure this branch returns the int from Log.w instead of Unit.
                    return Log.w("LanrodorMain", "打开装配页失败: " + e2.getMessage());
                }
            }
            case 4: {
                String str2 = StringsKt.trim(((EditText) payload).getText().toString()).toString();
                MainActivity main = (MainActivity) target;
                Intrinsics.checkNotNullParameter(main, "c");
                Intrinsics.checkNotNullParameter(str2, "n");
                SharedPreferences prefs = main.getSharedPreferences("lanrodor", 0);
                Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
                // The trimmed number is saved even when empty. syncAll is called next, and the
                // toast says cloud registration is underway.
                prefs.edit().putString("user_number", str2).apply();
                main.syncAll();
                Toast.makeText(main, "已保存，正在向云端注册…", 0).show();
                return result;
            }
            case 5: {
                ToneStopTask task = new ToneStopTask((View) payload);
                ((MessageDetailActivity) target).runOnUiThread(task);
                return result;
            }
            default: {
                String url = StringsKt.trim(((EditText) target).getText().toString()).toString();
                SettingsActivity settings = (SettingsActivity) payload;
                if (url.length() > 0 && !StringsKt.startsWith(url, "http://", false) && !StringsKt.startsWith(url, "https://", false)) {
                    TextView textView = settings.titleView;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    textView.setText("❌ 地址要以 http:// 或 https:// 开头");
                } else {
                    CallHelper.setApiBase(settings, url);
                    // The value is read back after saving, so the message shows what was actually
                    // stored. A blank result is shown as the cloud-off text.
                    String shown = CallHelper.getApiBase(settings);
                    TextView textView2 = settings.titleView;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    if (StringsKt.isBlank(shown)) {
                        shown = "（空 = 云端关闭）";
                    }
                    textView2.setText("✅ 已保存并回读：" + shown);
                    Toast.makeText(settings, "已保存", 0).show();
                }
                return result;
            }
        }
    }
}
