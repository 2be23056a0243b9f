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
import java.util.List;
import java.util.Set;

/**
 * Kind 0 resets identity data on AuthFlowActivity. Any other kind deletes the selected spam
 * messages on SmsBoxActivity.
 */
public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;

    public DialogConfirmListener(Activity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity context = this.activity;
        switch (this.kind) {
            case 0: {
                AuthFlowActivity this$0 = (AuthFlowActivity) context;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // The identity store, real name, ID number and user number are all blanked before
                // the flow restarts.
                this$0.getSharedPreferences("lanrodor_identity", 0).edit().clear().apply();
                CallHelper.saveRealName(this$0, "");
                CallHelper.saveIdNo(this$0, "");
                CallHelper.getLanrodorPrefs(this$0).edit().putString("user_number", "").apply();
                this$0.isRegisterFlow = true;
                // Cached panes and their views are dropped, so showStep rebuilds the phone step in
                // register mode.
                LinkedHashMap linkedHashMap = this$0.panes;
                if (linkedHashMap != null) {
                    linkedHashMap.clear();
                    ViewGroup viewGroup = this$0.bodyBox;
                    if (viewGroup != null) {
                        viewGroup.removeAllViews();
                        this$0.showStep("phone");
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("bodyBox");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("panes");
                throw null;
            }
            default: {
                SmsBoxActivity this$02 = (SmsBoxActivity) context;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                List options = SmsRecords.EXPIRE_OPTIONS;
                AbstractCollection selectedIds = this$02.selectedIds;
                Set toDelete = CollectionsKt.toSet(CollectionsKt.toList(selectedIds));
                ArrayList listAll = SmsRecords.loadRecords(this$02, "sms_spam");
                int before = listAll.size();
                CollectionsKt.removeAll(listAll, new CallbackAdapter(5, toDelete));
                SmsRecords.saveRecords(this$02, "sms_spam", listAll, 500);
                // The count comes from list sizes. For example, 20 records before and 17 after
                // gives a toast of 3.
                int deleted = before - listAll.size();
                // The selection is cleared after deleting, so the refreshed list starts with
                // nothing selected.
                selectedIds.clear();
                Toast.makeText(this$02, "已删除 " + deleted + " 条", 0).show();
                this$02.refreshList();
                return;
            }
        }
    }
}
