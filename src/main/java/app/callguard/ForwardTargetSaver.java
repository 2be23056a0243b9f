package app.callguard;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanrodor.app.SettingsActivity;

/**
 * The dialog's save button stores the text as forward_target without checking it. It is validated
 * only when forwarding is switched on.
 */
public final class ForwardTargetSaver implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final EditText input;
    public final SettingsActivity settings;

    public ForwardTargetSaver(SettingsActivity settingsActivity, EditText editText, SettingsActivity settingsActivity2) {
        this.activity = settingsActivity;
        this.input = editText;
        this.settings = settingsActivity2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingsActivity settingsActivity = this.activity;
        EditText editText = this.input;
        SettingsActivity settingsActivity2 = this.settings;
        j.f_2.e(settingsActivity, "this$0");
        j.f_2.e(editText, "$box");
        j.f_2.e(settingsActivity2, "$this_run");
        String obj = n.g_2.P0(editText.getText().toString()).toString();
        j.f_2.e(obj, "v");
        settingsActivity.getSharedPreferences("lanrodor", 0).edit().putString("forward_target", obj).apply();
        // Recreating redraws the cloud-number label from the value just saved.
        settingsActivity2.recreate();
    }
}
