/*
 * Holds two untyped slots whose meaning depends on kind, and run casts them to match. Each
 * constructor is meant for one kind, and a mismatched pair fails with a ClassCastException. Kinds
 * 0 and 3 are timeouts that share an AtomicBoolean with the reply path. Whichever side flips the
 * flag first is the only one that reports. Kind 2 defers a report to its callback, and kind 1 asks
 * for the keyboard.
 */
package app.callguard;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.lanrodor.app.ContactsActivity;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Delayed or queued steps: 0 the USSD timeout of CallHelper.sendUssd, 1 the soft keyboard for a
 * focused input, 2 the self-check report handed to its callback, 3 the UssdProbe timeout.
 */
public final class DialogTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Used with kind 0. The callback receives a success flag and a message.
     */
    public DialogTask(AtomicBoolean done, Function2 cb, int kind) {
        this.first = done;
        this.second = cb;
        this.kind = kind;
    }

    public DialogTask(ContactsActivity activity, EditText input, int kind) {
        this.first = activity;
        this.second = input;
        this.kind = kind;
    }

    public DialogTask(Function1 cb, ForwardingSelfCheckReport report, int kind) {
        this.first = cb;
        this.second = report;
        this.kind = kind;
    }

    /**
     * Used with kind 3. The callback receives only a message string.
     */
    public DialogTask(AtomicBoolean answered, Function1 result, int kind) {
        this.first = answered;
        this.second = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Only the first of timeout, reply and error reports.
                if (((AtomicBoolean) first).compareAndSet(false, true)) {
                    ((Function2) second).invoke(Boolean.FALSE, "超时：20 秒内没有运营商回话");
                }
                break;
            case 1: {
                EditText input = (EditText) second;
                // first holds the activity, which serves as the Context for the system service.
                InputMethodManager imm = (InputMethodManager) ((Context) first).getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                break;
            }
            case 2:
                ((Function1) first).invoke(second);
                break;
            // Covers kind 3 and any other value not matched above.
            default:
                // Fails if the reply already set the flag, so a late timeout is dropped.
                if (((AtomicBoolean) first).compareAndSet(false, true)) {
                    ((Function1) second).invoke("❌ 超时：20 秒没有回执");
                }
                break;
        }
    }
}
