/*
 * Button actions for the cloud-answering section that SettingsCallback builds, chosen by kind.
 * Kind 0 sends the read-only *#67# query, kind 1 runs the multi-code probe, kind 2 edits the
 * forward target in a dialog, and kind 3 validates the stored target before asking CallHelper to
 * set forwarding. Any other kind sends a fixed USSD code. Results return to SettingsCallback
 * instances, which toast and recreate the screen.
 */
package app.callguard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;
import android.text.InputType;

import com.lanrodor.app.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public final class SettingsAction extends Lambda implements Function0 {
    public final int kind;
    public final SettingsActivity activity;
    public final SettingsActivity settings;

    public SettingsAction(SettingsActivity activity, SettingsActivity settings, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
        this.settings = settings;
    }

    // kind selects which settings button this action belongs to
    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        SettingsActivity activity2 = this.activity;
        SettingsActivity settings2 = this.settings;
        switch (this.kind) {
            case 0: {
                Toast.makeText(activity2, "已发出只读查询，等运营商回话…", 0).show();
                // reading the field loads UssdProbe's static state
                List probeItems = UssdProbe.probeCodes;
                SettingsCallback callback = new SettingsCallback(activity2, settings2, 0);
                Intrinsics.checkNotNullParameter(activity2, "ctx");
                // The reply goes through ModeOrUssdHandler (kind 1) to the kind-0
                // SettingsCallback, which toasts the message and recreates the screen.
                UssdProbe.dialUssd(activity2, "遇忙转移", "*#67#", new ModeOrUssdHandler(activity2, callback, 1));
                return unit;
            }
            case 1: {
                Toast.makeText(activity2, "正在逐项查询，约 10 秒…", 0).show();
                List probeItems = UssdProbe.probeCodes;
                SettingsCallback callback = new SettingsCallback(activity2, settings2, 1);
                Intrinsics.checkNotNullParameter(activity2, "ctx");
                // Each press starts the probe at index 0 with a new StringBuilder and list, so
                // nothing carries over from an earlier press.
                UssdProbe.runProbe(0, callback, activity2, new StringBuilder(), new ArrayList());
                return unit;
            }
            case 2:
                EditText editText = new EditText(activity2);
                Intrinsics.checkNotNullParameter(activity2, "c");
                // The field is pre-filled with the stored target; a missing key gives an empty
                // field.
                String string = activity2.getSharedPreferences("lanrodor", 0).getString("forward_target", "");
                if (string == null) {
                    string = "";
                }
                editText.setText(string);
                editText.setHint("云端号码（纯数字）");
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                // The cancel button has no listener, so it only dismisses the dialog; saving goes
                // through ForwardTargetSaver.
                new AlertDialog.Builder(activity2).setTitle("云接听：陌生来电转到哪个号码").setView(editText).setPositiveButton("保存", new ForwardTargetSaver(activity2, editText, settings2)).setNegativeButton("取消", null).show();
                return unit;
            case 3:
                Intrinsics.checkNotNullParameter(activity2, "c");
                String string2 = activity2.getSharedPreferences("lanrodor", 0).getString("forward_target", "");
                // The stored target is checked before anything is sent: a missing or invalid value
                // ends with a long toast and no USSD request.
                if (!CallHelper.isPhoneNumber(string2 != null ? string2 : "")) {
                    Toast.makeText(activity2, "先设置云号码（要纯数字）", 1).show();
                    return unit;
                }
                Toast.makeText(activity2, "正在向运营商下发设置…", 0).show();
                if (string2 == null) {
                    string2 = "";
                }
                CallHelper.queryForwardCode(activity2, string2, new SettingsCallback(activity2, settings2, 2));
                return unit;
            default:
                // CallbackAdapter passes the outcome to the two-argument kind-3 callback, which
                // clears forward_on only when the success flag is true.
                CallHelper.sendUssd(activity2, "##002#", new CallbackAdapter(1, new SettingsCallback(activity2, settings2, 3)));
                return unit;
        }
    }
}
