/*
 * Watches one box of a one-character-per-box code entry: it keeps only the last character typed
 * into that box, and once the box holds text it moves focus to the next box in the activity's
 * otpBoxes list.
 */
package app.callguard;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lanrodor.app.AuthFlowActivity;

public final class OtpInputWatcher implements TextWatcher {
    public final EditText digitBox;
    public final int index;
    public final AuthFlowActivity activity;

    public OtpInputWatcher(EditText digitBox, int index, AuthFlowActivity activity) {
        this.digitBox = digitBox;
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text;
        if (editable != null) {
            text = editable.toString();
        } else {
            text = "";
        }
        // A second guard, so that text is never null in the length checks below.
        if (text == null) {
            text = "";
        }
        // Typing into a box that already holds a digit gives two characters, so "3" then "7"
        // becomes "37" and is reset to "7". setText triggers afterTextChanged again with one
        // character, which also advances focus.
        if (text.length() > 1) {
            String last = StringsKt.takeLast(text, 1);
            this.digitBox.setText(last);
        }
        if (text.length() > 0) {
            int nextIndex = this.index;
            // Index 5 counts as the last box, so focus stops there; getOrNull yields null instead
            // of failing if otpBoxes is shorter.
            if (nextIndex < 5) {
                EditText nextBox = (EditText) CollectionsKt.getOrNull(this.activity.otpBoxes, nextIndex + 1);
                if (nextBox != null) {
                    nextBox.requestFocus();
                }
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
