/*
 * Builds the readable text of a forwarding self-check report for the carrier setup screen, and
 * passes set or cancel results on to the UI thread. The one-argument invoke takes a
 * ForwardingSelfCheckReport. It writes the check time, the summary and each check's raw reply into
 * the log box and refreshes the status line. It shows a toast when the busy-forwarding check does
 * not confirm the saved forward target. The two-argument invoke takes a Boolean result and a
 * message and posts a StatusUpdateTask, whose kind it picks from this handler's kind.
 */
package app.callguard;

import android.content.SharedPreferences;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrodor.app.CarrierSetupActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.Date;
import java.util.Iterator;

/** CarrierSetupActivity 的回调：展示回查报告，以及把设置/取消结果转到 UI 线程。 */
public final class CarrierReportHandler extends Lambda implements Function2, Function1 {
    /**
     * Used only by the two-argument invoke: 0 posts StatusUpdateTask kind 0, and any other value
     * posts kind 1.
     */
    public final int kind;
    public final CarrierSetupActivity activity;

    public CarrierReportHandler(CarrierSetupActivity carrierSetupActivity, int kind) {
        // super(1) gives the Lambda an arity of one, although the class also implements the
        // two-argument Function2.
        super(1);
        this.kind = kind;
        this.activity = carrierSetupActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean zA;
        ForwardingSelfCheckReport report = (ForwardingSelfCheckReport) obj;
        Intrinsics.checkNotNullParameter(report, "report");
        StringBuilder sb = new StringBuilder("回查时间：");
        CarrierSetupActivity carrierSetupActivity = this.activity;
        sb.append(carrierSetupActivity.timeFormat.format(new Date(report.checkedAt)));
        sb.append('\n');
        sb.append(report.summary());
        sb.append("\n\n── 原始回话 ──\n");
        // Each check adds one line made of its label in 【】, its query code, an arrow and the raw
        // reply, so the log keeps one line per check in report order.
        Iterator it = report.checks.iterator();
        while (it.hasNext()) {
            ForwardingSnapshot forwardingSnapshot = (ForwardingSnapshot) it.next();
            sb.append("【" + forwardingSnapshot.check.label + "】" + forwardingSnapshot.check.queryCode + " → ");
            String rewind = forwardingSnapshot.rawReply;
            if (StringsKt.isBlank(rewind)) {
                rewind = "（无回话）";
            }
            sb.append(rewind);
            sb.append('\n');
        }
        // logBox and statusLine are late-initialized activity properties; if either is still
        // unset, this throws before anything is written.
        TextView textView = carrierSetupActivity.logBox;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("logBox");
            throw null;
        }
        textView.setText(sb.toString());
        TextView textView2 = carrierSetupActivity.statusLine;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusLine");
            throw null;
        }
        textView2.setText(carrierSetupActivity.forwardStatusText());
        SharedPreferences sharedPreferences = carrierSetupActivity.getSharedPreferences("lanrodor", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        // getString may return null here, so null is turned into the empty string and the
        // confirmation check is skipped when no target is saved.
        String savedTarget = sharedPreferences.getString("forward_target", "");
        if (savedTarget == null) {
            savedTarget = "";
        }
        if (!StringsKt.isBlank(savedTarget)) {
            ForwardingSnapshot target = report.findCheck(ForwardingChecks.BUSY.key);
            // Confirmation needs a BUSY check that exists, is ACTIVE, and whose target normalizes
            // to the same string as the saved target; a null from normalizing the reported target
            // counts as unconfirmed. A BUSY check in any other state, or a missing one, leads to
            // the toast.
            if (target == null || target.state != ForwardingState.ACTIVE) {
                zA = false;
            } else {
                CarrierRegistry carrierRegistry = CarrierRegistry.INSTANCE;
                String strA = CarrierRegistry.normalizePhoneNumber(target.target);
                zA = strA != null ? strA.equals(CarrierRegistry.normalizePhoneNumber(savedTarget)) : false;
            }
            if (!zA) {
                Toast.makeText(carrierSetupActivity, "回查未确认遇忙转移已指向 " + savedTarget + "，请看原文", 0).show();
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both branches cast the first argument to Boolean and the second to String and differ
        // only in the kind handed to StatusUpdateTask; runOnUiThread makes the view updates run on
        // the UI thread whichever thread calls this.
        switch (this.kind) {
            case 0:
                boolean zBooleanValue = ((Boolean) obj).booleanValue();
                String msg = (String) obj2;
                Intrinsics.checkNotNullParameter(msg, "msg");
                CarrierSetupActivity carrierSetupActivity = this.activity;
                carrierSetupActivity.runOnUiThread(new StatusUpdateTask(carrierSetupActivity, zBooleanValue, msg, 0));
                break;
            default:
                boolean zBooleanValue2 = ((Boolean) obj).booleanValue();
                String msg2 = (String) obj2;
                Intrinsics.checkNotNullParameter(msg2, "msg");
                CarrierSetupActivity carrierSetupActivity2 = this.activity;
                carrierSetupActivity2.runOnUiThread(new StatusUpdateTask(carrierSetupActivity2, zBooleanValue2, msg2, 1));
                break;
        }
        return Unit.INSTANCE;
    }
}
