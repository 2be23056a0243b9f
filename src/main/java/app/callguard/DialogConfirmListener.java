/*
 * Handles a dialog button for two confirmation dialogs, chosen by kind and cast to the matching
 * activity. Kind 0 wipes the saved identity and restarts the auth screen at its phone step in
 * register mode. The other kind deletes the selected entries from the spam SMS store, saves the
 * remainder and refreshes the list.
 */
package app.callguard;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanrodor.app.AuthFlowActivity;
import com.lanrodor.app.SmsBoxActivity;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;

    public DialogConfirmListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity context = this.activity;
        switch (this.kind) {
            case 0: {
                AuthFlowActivity auth = (AuthFlowActivity) context;
                Intrinsics.checkNotNullParameter(auth, "this$0");
                // The whole identity preference file is cleared. The name, the ID number and the
                // user number in the main preferences are also written as empty strings.
                auth.getSharedPreferences("lanrodor_identity", 0).edit().clear().apply();
                CallHelper.saveRealName(auth, "");
                CallHelper.saveIdNo(auth, "");
                CallHelper.getLanrodorPrefs(auth).edit().putString("user_number", "").apply();
                // Register mode is set before the steps are rebuilt below.
                auth.isRegisterFlow = true;
                LinkedHashMap linkedHashMap = auth.panes;
                if (linkedHashMap != null) {
                    // Both the pane map and the body container are emptied before showStep, so no
                    // earlier pane remains on screen.
                    linkedHashMap.clear();
                    ViewGroup viewGroup = auth.bodyBox;
                    if (viewGroup != null) {
                        viewGroup.removeAllViews();
                        auth.showStep("phone");
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("bodyBox");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("panes");
                throw null;
            }
            default: {
                SmsBoxActivity smsBox = (SmsBoxActivity) context;
                Intrinsics.checkNotNullParameter(smsBox, "this$0");
                AbstractCollection selectedIds = smsBox.selectedIds;
                // Copies the selected ids into a new set before deleting, so the removal predicate
                // does not read the live selection.
                Set toDelete = CollectionsKt.toSet(CollectionsKt.toList(selectedIds));
                ArrayList listAll = SmsRecords.loadRecords(smsBox, "sms_spam");
                // For example, 10 stored records with 3 matching ids leave 7, so the toast reports
                // 3. Selected ids with no matching record are not counted.
                int before = listAll.size();
                CollectionsKt.removeAll(listAll, new CallbackAdapter(5, toDelete));
                // The remainder is written back under the same "sms_spam" key before the selection
                // is cleared and the list reloaded.
                SmsRecords.saveRecords(smsBox, "sms_spam", listAll, 500);
                int deleted = before - listAll.size();
                selectedIds.clear();
                Toast.makeText(smsBox, "已删除 " + deleted + " 条", 0).show();
                smsBox.refreshList();
                return;
            }
        }
    }
}
