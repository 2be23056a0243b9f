/*
 * Handles the save button of the forward-target dialog opened by SettingsAction. The typed text is
 * trimmed and written under "forward_target" in the app's preferences, then the settings screen is
 * recreated so it shows the new number.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import android.content.DialogInterface;
import android.widget.EditText;

import com.lanrodor.app.SettingsActivity;

public final class ForwardTargetSaver implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final EditText input;
    public final SettingsActivity settings;

    public ForwardTargetSaver(SettingsActivity activity, EditText input, SettingsActivity settings) {
        this.activity = activity;
        this.input = input;
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingsActivity activity = this.activity;
        EditText input = this.input;
        SettingsActivity settings = this.settings;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(input, "$box");
        Intrinsics.checkNotNullParameter(settings, "$this_run");
        // Because of the trim, input made only of spaces is stored as an empty string, which the
        // settings section then shows as not set.
        String target = StringsKt.trim(input.getText().toString()).toString();
        Intrinsics.checkNotNullParameter(target, "v");
        activity.getSharedPreferences("lanrodor", 0).edit().putString("forward_target", target).apply();
        settings.recreate();
    }
}
