package app.callguard;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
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
        Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
        Intrinsics.checkNotNullParameter(editText, "$box");
        Intrinsics.checkNotNullParameter(settingsActivity2, "$this_run");
        String obj = StringsKt.trim(editText.getText().toString()).toString();
        Intrinsics.checkNotNullParameter(obj, "v");
        settingsActivity.getSharedPreferences("lanrodor", 0).edit().putString("forward_target", obj).apply();
        // Recreating redraws the cloud-number label from the value just saved.
        settingsActivity2.recreate();
    }
}
