package app.callguard;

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
 * MainActivity menu actions selected by kind. Every branch returns b.f_2.a after acting.
 */
public final class MainMenuActions extends j.g_2 implements i.a_2 {
    public final int kind;
    public final MainActivity activity;

    public MainMenuActions(MainActivity this_, int i) {
        super();
        this.kind = i;
        this.activity = this_;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                // All four permissions are requested together under REQ_PERM. The outcome arrives
                // in the activity's permission result callback with that request code.
                this.activity.requestPermissions(new String[]{"android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG", "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"}, this.activity.REQ_PERM);
                return b.f_2.a;
            case 1:
                SmsGreetingHelper.playPromptPreview(this.activity);
                Toast.makeText(this.activity, "正在播放提示语", 0).show();
                return b.f_2.a;
            case 2:
                MainActivity this_ = this.activity;
                j.f_2.e(this_, "c");
                SharedPreferences sp = this_.getSharedPreferences("lanrodor", 0);
                j.f_2.d(sp, "getSharedPreferences(...)");
                // The stored flag flips. Its default is false, so the first tap turns it on.
                boolean on = !sp.getBoolean("test_ignore_contacts", false);
                SharedPreferences sp2 = this_.getSharedPreferences("lanrodor", 0);
                j.f_2.d(sp2, "getSharedPreferences(...)");
                // apply() updates the in-memory preferences at once, so syncAll and the re-read
                // for the toast already see the new value.
                sp2.edit().putBoolean("test_ignore_contacts", on).apply();
                this_.syncAll();
                SharedPreferences sp3 = this_.getSharedPreferences("lanrodor", 0);
                j.f_2.d(sp3, "getSharedPreferences(...)");
                Toast.makeText(this_, "已切换为：" + (sp3.getBoolean("test_ignore_contacts", false) ? "忽略（任意号码都会静默）" : "正常（家人电话会响铃）"), 1).show();
                return b.f_2.a;
            case 3:
                MainActivity mainActivity = this.activity;
                String result = mainActivity.readCallLog();
                TextView textView = mainActivity.diagText;
                // Tapping before diagText exists ends in the g call and a throw.
                if (textView != null) {
                    textView.setText(result);
                    Log.i("LanrodorDiag", "CALL_LOG " + n.o.v0(result, "\n", " | "));
                    return b.f_2.a;
                }
                j.f_2.g("diagText");
                throw null;
            case 4:
                // The dialer and screening roles use separate request codes, so their results can
                // be told apart.
                this.activity.requestRole("android.app.role.DIALER", this.activity.REQ_DIALER);
                return b.f_2.a;
            case 5:
                this.activity.requestRole("android.app.role.CALL_SCREENING", this.activity.REQ_SCREENING);
                return b.f_2.a;
            case 6:
                // The microphone permission uses its own request code, apart from REQ_PERM.
                this.activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, this.activity.REQ_MIC);
                return b.f_2.a;
            case 7:
                MainActivity this$0 = this.activity;
                this$0.startActivity(new Intent(this$0, MessageCenterActivity.class));
                return b.f_2.a;
            case 8:
                MainActivity this$02 = this.activity;
                this$02.startActivity(new Intent(this$02, SmsBoxActivity.class));
                return b.f_2.a;
            case 9:
                MainActivity this$03 = this.activity;
                this$03.startActivity(new Intent(this$03, ListManagerActivity.class));
                return b.f_2.a;
            case 10:
                MainActivity this$04 = this.activity;
                this$04.startActivity(new Intent(this$04, SosActivity.class));
                return b.f_2.a;
            // Any kind above 10 opens settings.
            default:
                MainActivity this$05 = this.activity;
                this$05.startActivity(new Intent(this$05, SettingsActivity.class));
                return b.f_2.a;
        }
    }
}
