/*
 * A no-argument callback that performs one of three UI actions, picked by mode. Target and the two
 * extras hold different objects in each mode and are cast back inside invoke. Mode 0, the only
 * mode the EditText constructor sets, adds a typed number to the whitelist with an optional name.
 * Mode 1 opens the system ringtone picker from the settings screen. Any other mode saves an SMS
 * blocking strength and recreates the SMS box screen. Each cast must match what the constructor
 * was given, or invoke throws ClassCastException.
 */
package app.callguard;

import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrodor.app.ContactsActivity;
import com.lanrodor.app.SettingsActivity;
import com.lanrodor.app.SmsBoxActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ClickAction extends Lambda implements Function0 {
    public final int mode;
    public final KeyEvent.Callback target;
    /**
     * The extras depend on the mode. In mode 0, extraA is the name field and extraB the contacts
     * screen. In mode 1, extraA is the settings screen used for the error toast and extraB the
     * current Uri. Otherwise, extraA is the strength value to store and extraB its display label.
     */
    public final Object extraA;
    public final Object extraB;

    public ClickAction(Activity activity, Object extraA, Comparable extraB, int mode) {
        super(0);
        this.mode = mode;
        target = activity;
        this.extraA = extraA;
        this.extraB = extraB;
    }

    /**
     * The parameter order differs from the field order: the number field becomes target, the
     * screen becomes extraB and the name field becomes extraA.
     */
    public ClickAction(EditText target, ContactsActivity extraB, EditText extraA) {
        super(0);
        mode = 0;
        this.target = target;
        this.extraB = extraB;
        this.extraA = extraA;
    }

    // 0：号码加入白名单（可附名字）；1：打开铃声选择器；其他：保存拦截强度并重建界面
    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object extraB = this.extraB;
        Object extraA = this.extraA;
        KeyEvent.Callback target = this.target;
        switch (mode) {
            case 0:
                {
                    EditText text = (EditText) target;
                    // Trimming first means input made only of spaces counts as blank and shows the
                    // prompt instead of saving.
                    String s = StringsKt.trim(text.getText().toString()).toString();
                    boolean blank = StringsKt.isBlank(s);
                    ContactsActivity activity = (ContactsActivity) extraB;
                    if (blank) {
                        activity.showToast("请填号码");
                    } else {
                        CallHelper.addToWhitelist(activity, s);
                        EditText text1 = (EditText) extraA;
                        String s1 = StringsKt.trim(text1.getText().toString()).toString();
                        // The name is optional: a blank name still saves the number but stores no
                        // name.
                        if (!StringsKt.isBlank(s1)) {
                            CallHelper.saveWhitelistName(activity, s, s1);
                        }
                        // The fields are cleared and the stats refreshed only on the save path, so
                        // a blank attempt leaves the fields as they were.
                        text.setText("");
                        text1.setText("");
                        activity.showToast("已加入白名单");
                        activity.updateStats();
                    }
                    return unit;
                }
            case 1:
                try {
                    Activity activity = (SettingsActivity) target;
                    Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
                    Uri uri = (Uri) extraB;
                    // Type 2 is RingtoneManager.TYPE_NOTIFICATION. The picker hides the silent
                    // entry, offers the default, and preselects the current Uri.
                    intent.putExtra("android.intent.extra.ringtone.TYPE", 2);
                    intent.putExtra("android.intent.extra.ringtone.TITLE",
                            "选择收到回复的提示音");
                    intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", false);
                    intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true);
                    intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", uri);
                    // The chosen tone comes back to the settings screen's onActivityResult under
                    // request code 8803.
                    activity.startActivityForResult(intent, 8803);
                } catch (Throwable e) {
                    String s = "本机没有铃声选择器：" + e.getMessage();
                    Toast.makeText((SettingsActivity) extraA, s, 0).show();
                }
                return unit;
            default:
                {
                    SmsBoxActivity activity = (SmsBoxActivity) target;
                    // The value is stored under "sms_strength" in the "lanrodor" preferences;
                    // apply writes without blocking, and recreate then rebuilds the screen.
                    activity.getSharedPreferences("lanrodor", 0).edit().putString("sms_strength", (String) extraA).apply();
                    Toast.makeText(activity, "拦截强度：" + (String) extraB, 0).show();
                    activity.recreate();
                    return unit;
                }
        }
    }
}
