/*
 * Handles two clicks on the list-manager page, chosen by mode. Mode 0 starts ContactsActivity. Any
 * other mode reads the input field, normalizes and validates the number, and files it under the
 * list matching the page's whitelistMode. Before the number is added to one list it is removed
 * from the other. After a successful add the input is cleared; for an invalid number a status is
 * set and the typed text is left in place.
 */
package app.callguard;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrodor.app.ContactsActivity;
import com.lanrodor.app.ListManagerActivity;

import java.util.HashSet;

import kotlin.jvm.internal.Intrinsics;

/** 名单管理页的点击：打开通讯录，或把输入的号码加入黑/白名单。 */
public final class ListClickListener implements View.OnClickListener {

    public final int mode;
    public final ListManagerActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0: {
                final Context activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Any failure while starting the activity is swallowed, so the click then does
                // nothing.
                try {
                    activity.startActivity(new Intent(activity, ContactsActivity.class));
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            }
            default: {
                final ListManagerActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                final boolean whitelistMode = activity.whitelistMode;
                HashSet contactNumbers = CallRules.contactNumbers;
                final EditText inputField = activity.inputField;
                // inputField must be set before a click arrives; if it is not, the Kotlin
                // uninitialized-property exception is thrown.
                if (inputField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("input");
                    throw null;
                }
                // Validation runs on the normalized form, and that same form is what gets stored
                // and shown.
                final String number = CallRules.normalizeNumber(inputField.getText().toString());
                if (!CallRules.isValidNumber(number)) {
                    activity.setStatus(ListManagerActivity.INVALID_NUMBER, -5034713);
                    return;
                }
                // whitelistMode was read once at the start of the click, so the branch follows the
                // page's mode at click time.
                if (whitelistMode) {
                    CallRules.removeFromBlacklist(activity, number);
                    CallHelper.addToWhitelist(activity, number);
                    activity.showCheckResult(number, "\u52A0\u5165\u767D\u540D\u5355");
                } else {
                    CallHelper.removeFromWhitelist(activity, number);
                    CallRules.addToBlacklist(activity, number, "");
                    activity.showCheckResult(number, "\u62C9\u5165\u9ED1\u540D\u5355");
                }
                // Clearing happens only after a successful add; the invalid-number return above
                // skips it.
                final TextView input = activity.inputField;
                if (input != null) {
                    input.setText("");
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("input");
                    throw null;
                }
            }
        }
    }

    public ListClickListener(ListManagerActivity listManagerActivity, int mode) {
        this.mode = mode;
        this.activity = listManagerActivity;
    }
}
