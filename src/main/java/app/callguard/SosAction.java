/*
 * No-argument function object whose kind selects one SOS screen action, run against the
 * SosActivity it was built with. Kind 0 and the default kind both set the activity's cancelled
 * flag and remove the pending countdown tick from its main handler; kind 0 then resets the counter
 * to 3 and shows a cancelled message, while the default dials 110 directly. Kind 1 validates and
 * saves a new emergency contact and reads the list back to confirm, and kind 2 toggles the
 * add-contact panel. Each view read from the activity must already be set; a null one throws the
 * uninitialized-property exception with the name given there.
 */
package app.callguard;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collection;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.lanrodor.app.SosActivity;

import java.util.ArrayList;

/** SOS 页动作：取消倒计时 / 保存紧急联系人 / 展开或收起编辑区 / 直接拨打 110。 */
public final class SosAction extends Lambda implements Function0 {
    public final int kind;
    public final SosActivity activity;

    public SosAction(SosActivity activity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        SosActivity sosActivity = this.activity;
        boolean z = true;
        switch (i) {
            case 0:
                // Together with removing countdownTick from mainHandler, this keeps the queued
                // tick from running.
                sosActivity.cancelled = true;
                sosActivity.mainHandler.removeCallbacks(sosActivity.countdownTick);
                sosActivity.countdownSeconds = 3;
                TextView textView = sosActivity.statusText;
                if (textView != null) {
                    textView.setText("已取消，不会拨打");
                    TextView textView2 = sosActivity.statusText;
                    if (textView2 != null) {
                        textView2.setTextColor(-8489882);
                        return Unit.INSTANCE;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("countdown");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("countdown");
                throw null;
            case 1:
                EditText editText = sosActivity.contactInput;
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("input");
                    throw null;
                }
                // The number is normalized before validation and the duplicate check, so both work
                // on the same form that is stored.
                String normalizeNumber = CallRules.normalizeNumber(editText.getText().toString());
                if (CallRules.isValidNumber(normalizeNumber)) {
                    ArrayList sosContacts = CallHelper.getSosContacts(sosActivity);
                    // A mutable copy is edited, leaving the list returned by getSosContacts
                    // untouched.
                    ArrayList arrayList = (ArrayList) CollectionsKt.toMutableList((Collection) sosContacts);
                    // A duplicate only shows a message; nothing is saved and the input keeps its
                    // text.
                    if (arrayList.contains(normalizeNumber)) {
                        TextView textView3 = sosActivity.locationText;
                        if (textView3 != null) {
                            textView3.setText("该号码已在紧急联系人名单中");
                            TextView textView4 = sosActivity.locationText;
                            if (textView4 != null) {
                                textView4.setTextColor(-5207508);
                                return Unit.INSTANCE;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("savedLine");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("savedLine");
                        throw null;
                    }
                    arrayList.add(normalizeNumber);
                    CallHelper.saveSosContacts(sosActivity, arrayList);
                    // Reads the list back after saving so the log and message compare written and
                    // stored counts; e.g. 2 saved contacts plus this one write 3, and a read-back
                    // of 3 shows success while 2 shows the warning with 2.
                    ArrayList sosContacts2 = CallHelper.getSosContacts(sosActivity);
                    Log.i("LanrodorSos", "紧急联系人保存 " + arrayList.size() + " 个 → 回读校验 " + sosContacts2.size() + " 个: " + sosContacts2);
                    EditText editText2 = sosActivity.contactInput;
                    if (editText2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("input");
                        throw null;
                    }
                    // The input is cleared after any save, even one whose read-back does not
                    // match.
                    editText2.setText("");
                    if (sosContacts2.size() != arrayList.size()) {
                        z = false;
                    }
                    TextView textView5 = sosActivity.locationText;
                    if (textView5 != null) {
                        textView5.setText(z ? HashUtil.wrapNumber(sosContacts2.size(), "✅ 已保存（回读校验通过：", " 个）") : HashUtil.wrapNumber(sosContacts2.size(), "\u26a0\ufe0f 保存异常（回读 ", " 个，请重试）"));
                        TextView textView6 = sosActivity.locationText;
                        if (textView6 != null) {
                            textView6.setTextColor(z ? -12752575 : -5207508);
                            // The list shown is the read-back one, so the screen reflects what was
                            // stored.
                            sosActivity.renderContacts(sosContacts2);
                            return Unit.INSTANCE;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("savedLine");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("savedLine");
                    throw null;
                }
                // Reached when validation fails; the input keeps its text for editing.
                TextView textView7 = sosActivity.locationText;
                if (textView7 != null) {
                    textView7.setText("❌ 号码格式不对，请重新输入");
                    TextView textView8 = sosActivity.locationText;
                    if (textView8 != null) {
                        textView8.setTextColor(-5034713);
                        return Unit.INSTANCE;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("savedLine");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("savedLine");
                throw null;
            case 2:
                View view = sosActivity.addContactPanel;
                if (view != null) {
                    // 0 is View.VISIBLE and 8 is View.GONE: a panel not visible, including
                    // INVISIBLE, is shown, and a visible one is hidden.
                    boolean z2 = view.getVisibility() != 0;
                    View view2 = sosActivity.addContactPanel;
                    if (view2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("editArea");
                        throw null;
                    }
                    view2.setVisibility(z2 ? 0 : 8);
                    if (z2) {
                        View view3 = sosActivity.addContactPanel;
                        if (view3 != null) {
                            // Only when showing, BackgroundTask kind 3 is posted to the panel's
                            // queue, so it runs on the UI thread after the current work.
                            view3.post(new BackgroundTask(sosActivity, 3));
                            return Unit.INSTANCE;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("editArea");
                        throw null;
                    }
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("editArea");
                throw null;
            default:
                // Stops the countdown as kind 0 does, then dials 110 at once without resetting the
                // counter or changing the status text.
                sosActivity.cancelled = true;
                sosActivity.mainHandler.removeCallbacks(sosActivity.countdownTick);
                sosActivity.dialNumber("110");
                return Unit.INSTANCE;
        }
    }
}
