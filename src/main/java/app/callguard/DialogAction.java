/*
 * Handles a dialog button press by reading the text of an EditText and acting on it according to
 * the mode fixed at construction. It reaches the web-UI activity through the bridge's activity
 * field. Depending on the mode it saves a trimmed value to preferences or as the API base, dials a
 * number, updates a list entry, or posts feedback. The two saving branches toast and then call
 * refreshAsync so the page shows the new value.
 */
package app.callguard;

import kotlin.text.StringsKt;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import com.lanrodor.app.DialerActivity;
import com.lanrodor.app.WebUiActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class DialogAction implements DialogInterface.OnClickListener {
    /**
     * Selects the onClick branch: 0 to 4 each have their own case, and every other value falls to
     * the API-base branch.
     */
    public final int mode;
    public final WebUiBridge controller;
    public final EditText input;

    public DialogAction(WebUiBridge bridge, EditText editText, int mode) {
        this.mode = mode;
        this.controller = bridge;
        this.input = editText;
    }

    /**
     * Same as the other constructor with the first two parameters swapped; both set the same three
     * fields.
     */
    public DialogAction(EditText editText, WebUiBridge bridge, int mode) {
        this.mode = mode;
        this.input = editText;
        this.controller = bridge;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditText editText = this.input;
        WebUiBridge bridge = this.controller;
        switch (this.mode) {
            case 0:
                // Trimmed before saving, so "  123 " is stored as "123"; an empty result is still
                // saved, since this branch has no blank check.
                String name = StringsKt.trim(editText.getText().toString()).toString();
                WebUiActivity act0 = bridge.activity;
                SharedPreferences sp0 = act0.getSharedPreferences("lanrodor", 0);
                // apply updates the in-memory preferences at once, so the refreshAsync below can
                // already read the new value.
                sp0.edit().putString("user_number", name).apply();
                act0.showToast("已保存");
                act0.refreshAsync();
                break;
            case 1:
                String num1 = StringsKt.trim(editText.getText().toString()).toString();
                WebUiActivity act1 = bridge.activity;
                // The blank check runs on the trimmed text, so whitespace-only input toasts
                // instead of launching an empty "tel:" URI.
                if (StringsKt.isBlank(num1)) {
                    act1.showToast("请输入号码");
                } else {
                    // An explicit intent to DialerActivity with a VIEW action and a tel: URI, for
                    // example "tel:123".
                    act1.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("tel:".concat(num1)), act1, DialerActivity.class));
                }
                break;
            case 2:
                // Cases 2 and 3 pass the untrimmed text; only the boolean argument differs between
                // them.
                bridge.activity.updateListEntry(editText.getText().toString(), false);
                break;
            case 3:
                bridge.activity.updateListEntry(editText.getText().toString(), true);
                break;
            case 4:
                String text = StringsKt.trim(editText.getText().toString()).toString();
                WebUiActivity act4 = bridge.activity;
                // Length is measured after trimming, so "ab " is rejected while "abc" is posted.
                if (text.length() < 3) {
                    act4.showToast("写得太短了");
                } else {
                    // The post result goes to a mode-4 CallbackAdapter wrapping this mode-7
                    // adapter, which holds the bridge.
                    CallbackAdapter onDone = new CallbackAdapter(7, bridge);
                    try {
                        JSONObject body = new JSONObject();
                        body.put("device", CallHelper.getDeviceId(act4));
                        body.put("user_phone", CallHelper.getUserNumber(act4));
                        body.put("content", text);
                        body.put("contact", "");
                        body.put("app_ver", "2.1.0-full");
                        LanrodorApi.post(act4, "/api/v1/feedback", body, new CallbackAdapter(4, onDone));
                    } catch (JSONException e) {
                        // The checked JSONException from put is rethrown unchanged through
                        // sneakyThrow, so onClick needs no throws clause.
                        throw sneakyThrow(e);
                    }
                }
                break;
            default:
                String api = StringsKt.trim(editText.getText().toString()).toString();
                WebUiActivity act7 = bridge.activity;
                // Any mode outside 0 to 4 saves the trimmed text as the API base and then
                // refreshes like mode 0.
                CallHelper.setApiBase(act7, api);
                act7.showToast("已保存");
                act7.refreshAsync();
                break;
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked, so the original exception object is thrown;
        // the declared RuntimeException return only lets callers write throw.
        throw (T) thrown;
    }
}
