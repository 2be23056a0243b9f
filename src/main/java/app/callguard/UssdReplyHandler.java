/*
 * A callback for USSD replies that has two separate uses, chosen by the constructor. Built with a
 * ForwardingCheck, its two-argument invoke turns a reply into a ForwardingSnapshot, adds it to the
 * shared list, and after 800 ms posts a CheckStepRunner on the given handler to run the next
 * check. Built with a StringBuilder, its one-argument invoke either appends a successful reply to
 * the report or records the key as failed, then after 1500 ms posts a UssdStepTask on the main
 * looper. The fields are cast per use, so calling the invoke that doesn't match the constructor
 * throws ClassCastException.
 */
package app.callguard;

import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class UssdReplyHandler extends Lambda implements Function2, Function1 {
    /**
     * The fields change meaning with the constructor. With the first constructor, target is the
     * check, key the handler, label the check list, and failures the snapshot list. With the
     * second, target is the report, key the code name, label its description, and failures the
     * list of failed keys.
     */
    public final Object target;
    public final ArrayList failures;
    public final Object key;
    /**
     * The index handed to the next-step task; CheckStepRunner resumes at slot + 1.
     */
    public final int slot;
    public final Object label;
    public final Context context;
    public final Function1 callback;

    public UssdReplyHandler(ForwardingCheck target, ArrayList failures, Handler key, int slot, List label, Context context, Function1 callback) {
        super(1);
        this.target = target;
        this.failures = failures;
        this.key = key;
        this.slot = slot;
        this.label = label;
        this.context = context;
        this.callback = callback;
    }

    public UssdReplyHandler(StringBuilder target, String key, ArrayList failures, String label, int slot, Context context, SettingsCallback callback) {
        super(1);
        this.target = target;
        this.key = key;
        this.failures = failures;
        this.label = label;
        this.slot = slot;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object value) {
        String msg = (String) value;
        Intrinsics.checkNotNullParameter(msg, "msg");
        // Success is judged only by a leading "✅". For example, "✅ 已开启" appends "key：已开启" to the
        // report, while any other reply adds the key to failures.
        boolean ok = StringsKt.startsWith(msg, "✅", false);
        String key = (String) this.key;
        if (ok) {
            ((StringBuilder) this.target).append(key).append('：').append(StringsKt.removePrefix(msg, "✅ ")).append('\n');
        } else {
            this.failures.add(key);
        }
        Log.i("LanrodorUssd", "体检 " + key + "(" + (String) label + ") → " + msg);
        Looper mainLooper = Looper.getMainLooper();
        // A fresh main-looper Handler runs the next step on the UI thread, whichever thread
        // delivered the reply.
        Handler handler = new Handler(mainLooper);
        ArrayList failures = this.failures;
        SettingsCallback callback = (SettingsCallback) this.callback;
        int slot = this.slot;
        Context context = this.context;
        StringBuilder out = (StringBuilder) this.target;
        // Each step is posted 1.5 s after the previous reply, so successive USSD requests never
        // overlap.
        handler.postDelayed(new UssdStepTask(slot, callback, context, out, failures), 1500L);
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object succeeded, Object replyValue) {
        boolean booleanValue = (Boolean) succeeded;
        String reply = (String) replyValue;
        ForwardingCheck check = (ForwardingCheck) this.target;
        Intrinsics.checkNotNullParameter(reply, "reply");
        ForwardingSnapshot snapshot;
        try {
            snapshot = ForwardingReplyParser.classifyReply(check, reply, booleanValue);
        } catch (Throwable ignored) {
            // 解析失败时按空回复处理
            snapshot = ForwardingReplyParser.classifyReply(check, "", false);
        }
        // One snapshot is added for each reply, even when parsing threw, so the list gains exactly
        // one entry per check that was reached.
        this.failures.add(snapshot);
        Log.i("LanrodorFwdCenter", check.label + " -> " + snapshot.state + " target=" + snapshot.target);
        int slot = this.slot;
        List checks = (List) this.label;
        Context context = this.context;
        ArrayList failures = this.failures;
        Handler handler = (Handler) this.key;
        Function1 onDone = this.callback;
        // The next step is posted on the handler passed in, not on the main looper, 800 ms after
        // this reply.
        handler.postDelayed(new CheckStepRunner(slot, context, handler, onDone, failures, checks), 800L);
        return Unit.INSTANCE;
    }
}
