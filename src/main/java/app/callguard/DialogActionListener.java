/*
 * Handles the positive button of three different dialogs, picking the behaviour by kind and
 * casting the untyped owner and payload to whatever that kind expects. Kind 0 stores the trimmed
 * text of an EditText as the user's own number in the "lanrodor" preferences and then recreates
 * the settings screen. The other two kinds feed phone numbers into CallHelper.addToWhitelist,
 * counting only the calls that return true. They then report that count in a toast and ask the
 * bridge's activity to refresh. The caller must pair each kind with matching owner and payload
 * types, or the casts throw ClassCastException.
 */
package app.callguard;

import kotlin.text.StringsKt;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import com.lanrodor.app.SettingsActivity;

import java.util.Iterator;
import java.util.List;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    // 0: save own number, 1: import a list into the whitelist, otherwise: merge-import numbers
    public final int kind;
    /**
     * Holds a SettingsActivity for kind 0, a List of Pair for kind 1 and a MergedResult for any
     * other kind.
     */
    public final Object owner;
    /**
     * Holds the EditText for kind 0 and the WebUiBridge for every other kind.
     */
    public final Object payload;

    public DialogActionListener(Object owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                SettingsActivity activity = (SettingsActivity) this.owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                EditText input = (EditText) this.payload;
                Intrinsics.checkNotNullParameter(input, "$input");
                // Only trimmed, not normalised, so an empty field stores "" and separators such as
                // '-' are kept as typed.
                String number = StringsKt.trim(input.getText().toString()).toString();
                Intrinsics.checkNotNullParameter(number, "n");
                // Mode 0 is private mode. The same "lanrodor" file and "user_number" key are read
                // back by SettingsActionTask.
                SharedPreferences p = activity.getSharedPreferences("lanrodor", 0);
                Intrinsics.checkNotNullExpressionValue(p, "getSharedPreferences(...)");
                // apply writes asynchronously, but later reads in this process already see the new
                // value.
                p.edit().putString("user_number", number).apply();
                Toast.makeText(activity, "\u5df2\u4fdd\u5b58\u672c\u673a\u53f7\u7801", 0).show();
                // Recreating rebuilds the screen so the newly saved number is shown.
                activity.recreate();
                break;
            }
            case 1: {
                List list = (List) this.owner;
                Intrinsics.checkNotNullParameter(list, "$list");
                WebUiBridge bridge = (WebUiBridge) this.payload;
                Intrinsics.checkNotNullParameter(bridge, "this$0");
                int added = 0;
                for (Object obj : list) {
                    // Only each pair's first element is used as the number. A list of five pairs
                    // where two calls return true reports 2.
                    if (CallHelper.addToWhitelist(bridge.activity, (String) ((Pair) obj).getFirst())) {
                        added++;
                    }
                }
                bridge.activity.showToast("\u5df2\u5bfc\u5165 " + added + " \u4e2a\u53f7\u7801\u5230\u767d\u540d\u5355");
                bridge.activity.refreshAsync();
                break;
            }
            default: {
                WebUiBridge bridge = (WebUiBridge) this.payload;
                Intrinsics.checkNotNullParameter(bridge, "this$0");
                int merged = 0;
                // Only the map's keys are imported, and its values are ignored. Keys are distinct,
                // so each number is attempted once.
                Iterator iterator = ((MergedResult) this.owner).numbers.keySet().iterator();
                while (iterator.hasNext()) {
                    if (CallHelper.addToWhitelist(bridge.activity, (String) iterator.next())) {
                        merged++;
                    }
                }
                bridge.activity.showToast("\u5df2\u5408\u5e76\u5bfc\u5165 " + merged + " \u4e2a\u53f7\u7801");
                bridge.activity.refreshAsync();
                break;
            }
        }
    }
}
