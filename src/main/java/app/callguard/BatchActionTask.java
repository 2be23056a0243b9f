/*
 * A no-argument callback that applies one of four batch actions on the SMS box screen, chosen by
 * the mode fixed at construction. Mode 0 marks every selected record trusted, counts the successes
 * and reports them in a toast. Mode 1 only asks for confirmation and leaves the actual delete to a
 * DialogConfirmListener. Mode 2 switches to tab 0 and any other value switches to tab 1, and both
 * drop the selection. The restore and tab branches end with refreshList, so the list is redrawn
 * from the new state.
 */
package app.callguard;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Lambda;
import android.app.AlertDialog;
import android.widget.Toast;

import com.lanrodor.app.SmsBoxActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.AbstractCollection;
import java.util.List;

public final class BatchActionTask extends Lambda implements Function0 {
    /**
     * Selects the branch in invoke: 0 restores, 1 confirms a delete, 2 opens tab 0, and any other
     * value opens tab 1.
     */
    public final int mode;
    public final SmsBoxActivity activity;

    public BatchActionTask(SmsBoxActivity activity, int mode) {
        super(0);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        SmsBoxActivity activity = this.activity;
        switch (mode) {
            case 0:
                // With nothing selected, modes 0 and 1 do nothing at all: no toast, no dialog, no
                // refresh.
                if (!activity.selectedIds.isEmpty()) {
                    List expireOptions = SmsRecords.EXPIRE_OPTIONS;
                    AbstractCollection selectedIds = activity.selectedIds;
                    int restored = 0;
                    // 遍历副本，之后再清空选择
                    for (Number number : (List<Number>) CollectionsKt.toList(selectedIds)) {
                        // Only ids for which markTrusted returns true are counted; for example, 3
                        // selected with one failing shows a count of 2.
                        if (SmsRecords.markTrusted(activity, number.longValue())) {
                            restored++;
                        }
                    }
                    // The selection is cleared for failed ids too, so they are not retried on the
                    // next tap.
                    selectedIds.clear();
                    Toast.makeText(activity,
                            "已恢复 " + restored + " 条，并加入短信白名单",
                            0).show();
                    activity.refreshList();
                }
                return unit;
            case 1:
                if (!activity.selectedIds.isEmpty()) {
                    // The dialog deletes nothing itself; the positive button's listener, built
                    // with mode 1, does the work after the user confirms.
                    new AlertDialog.Builder(activity)
                            .setTitle("永久删除 " + activity.selectedIds.size() + " 条？")
                            .setMessage("删除后不可恢复（仅影响本 App 的垃圾箱）。")
                            .setNegativeButton("取消", null).setPositiveButton("删除", new DialogConfirmListener(activity, 1))
                            .show();
                }
                return unit;
            case 2:
                // Switching tabs drops the selection before refreshList redraws the list for the
                // new tab.
                activity.tab = 0;
                activity.selectedIds.clear();
                activity.refreshList();
                return unit;
            default:
                activity.tab = 1;
                activity.selectedIds.clear();
                activity.refreshList();
                return unit;
        }
    }
}
