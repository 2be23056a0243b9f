/*
 * Turns a background read result into UI feedback on the UI thread. The payload is a List when
 * code is 4 and a MergedResult for any other code. Only the dialog's positive button passes that
 * payload on to a DialogActionListener, with mode 1 for the list and mode 2 for the merged result;
 * cancelling just dismisses the dialog.
 */
package app.callguard;

import android.app.AlertDialog;
import java.util.List;
import kotlin.collections.CollectionsKt;

/**
 * Runs on the UI thread after an import was read in the background: code 4 offers the phone
 * contacts, code 5 the SIM contacts; the positive button imports them into the whitelist.
 */
public final class UiUpdate implements Runnable {
    public final Object payload;
    public final WebUiBridge host;
    public final int code;

    public UiUpdate(Object payload, WebUiBridge host, int code) {
        this.payload = payload;
        this.host = host;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 4) {
            List list = (List) payload;
            if (list.isEmpty()) {
                host.activity.showToast("通讯录里没有可导入的号码");
                return;
            }
            new AlertDialog.Builder(host.activity).setTitle("导入通讯录")
                    .setMessage("读到 " + list.size() + " 个号码，全部加入白名单？")
                    .setPositiveButton("导入", new DialogActionListener(list, host, 1))
                    .setNegativeButton("取消", null).show();
            return;
        }
        // Any code other than 4 lands here, so the payload must be a MergedResult or null; null
        // means the SIM read failed outright.
        MergedResult result = (MergedResult) payload;
        if (result == null) {
            host.activity.showToast("读取 SIM 卡联系人失败");
        } else if (result.numbers.isEmpty()) {
            // No numbers were read, so the collected errors are shown one per line; a limit of -1
            // means none are cut off.
            host.activity.showToast(CollectionsKt.joinToString(result.errors, "\n", "", "", -1, "...", null));
        } else {
            new AlertDialog.Builder(host.activity).setTitle("导入 SIM 卡联系人")
                    .setMessage(CollectionsKt.joinToString(result.stats, "\n", "", "", -1, "...", ReportFormatter.simCountLabel)
                            + "\n合计 " + result.numbers.size() + " 个号码，全部加入白名单？")
                    .setPositiveButton("导入", new DialogActionListener(result, host, 2))
                    .setNegativeButton("取消", null).show();
        }
    }
}
