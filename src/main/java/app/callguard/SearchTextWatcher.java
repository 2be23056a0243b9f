/*
 * Filters the contacts screen as the user types: after every edit the trimmed text becomes the
 * keyword and the list is redrawn. The other two TextWatcher callbacks do nothing.
 */
package app.callguard;

import kotlin.text.StringsKt;
import android.text.Editable;
import android.text.TextWatcher;

import com.lanrodor.app.ContactsActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final ContactsActivity activity;

    public SearchTextWatcher(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String str;
        ContactsActivity contactsActivity = this.activity;
        // A null Editable counts as empty text, so the list is redrawn with a blank keyword.
        if (s == null || (str = s.toString()) == null) {
            str = "";
        }
        contactsActivity.setKeyword(StringsKt.trim(str).toString());
        contactsActivity.renderList();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int i, int i2, int i3) {
    }
}
