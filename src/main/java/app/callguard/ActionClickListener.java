/*
 * Routes a View click to one of two paths, chosen by an integer fixed at construction. One path
 * runs a stored no-argument Kotlin callback. The other hands the callback and the clicked view to
 * a static MainActivity handler. Because one listener class serves many buttons, each created with
 * its own kind, the caller picks the path only through that number. Instances share no state and
 * nothing changes after construction.
 */
package app.callguard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import com.lanrodor.app.MainActivity;

/**
 * A click listener whose kind picks the handler. Most kinds invoke the callback. Kinds 8, 9
 * and 10 delegate to MainActivity, and 9 and 10 need a MainActionTask callback or the cast throws.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick. Kinds 0 to 7, 11 to 23 and any value outside 0 to 23 all take
     * the plain invoke path.
     */
    public final int kind;
    /**
     * On the plain paths this is null-checked and then invoked once. For kind 8 it is handed to
     * MainActivity untouched, without that null check.
     */
    public final Function0 callback;

    /**
     * The arguments come in the order callback then kind, the reverse of the field order.
     */
    public ActionClickListener(Function0 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // Each plain branch reads the field, checks it for null and invokes it, then returns so no
        // case falls through. The labels in the checks ("$act" or "$onClick") only change the text
        // of the exception thrown when the callback is null. For example, kind 12 and kind 99 both
        // run the callback exactly once.
        switch (this.kind) {
            case 0:
                Function0 act = this.callback;
                Intrinsics.checkNotNullParameter(act, "$act");
                act.invoke();
                return;
            case 1:
                Function0 onClick = this.callback;
                Intrinsics.checkNotNullParameter(onClick, "$onClick");
                onClick.invoke();
                return;
            case 2:
                Function0 onClick2 = this.callback;
                Intrinsics.checkNotNullParameter(onClick2, "$onClick");
                onClick2.invoke();
                return;
            case 3:
                Function0 onClick3 = this.callback;
                Intrinsics.checkNotNullParameter(onClick3, "$onClick");
                onClick3.invoke();
                return;
            case 4:
                Function0 onClick4 = this.callback;
                Intrinsics.checkNotNullParameter(onClick4, "$onClick");
                onClick4.invoke();
                return;
            case 5:
                Function0 onClick5 = this.callback;
                Intrinsics.checkNotNullParameter(onClick5, "$onClick");
                onClick5.invoke();
                return;
            case 6:
                Function0 onClick6 = this.callback;
                Intrinsics.checkNotNullParameter(onClick6, "$onClick");
                onClick6.invoke();
                return;
            case 7:
                Function0 onClick7 = this.callback;
                Intrinsics.checkNotNullParameter(onClick7, "$onClick");
                onClick7.invoke();
                return;
            case 8:
                // This branch makes no null check and passes the clicked view along with the
                // callback.
                MainActivity.onEntryClick(this.callback, view);
                return;
            case 9:
                // The cast is evaluated before the call, so a callback of another type throws here
                // and MainActivity.onForwardActionClick never runs.
                MainActivity.onForwardActionClick((MainActionTask) this.callback, view);
                return;
            case 10:
                MainActivity.onForwardCardClick((MainActionTask) this.callback, view);
                return;
            case 11:
                Function0 onClick8 = this.callback;
                Intrinsics.checkNotNullParameter(onClick8, "$onClick");
                onClick8.invoke();
                return;
            case 12:
                Function0 onClick9 = this.callback;
                Intrinsics.checkNotNullParameter(onClick9, "$onClick");
                onClick9.invoke();
                return;
            case 13:
                Function0 onClick10 = this.callback;
                Intrinsics.checkNotNullParameter(onClick10, "$onClick");
                onClick10.invoke();
                return;
            case 14:
                Function0 onClick11 = this.callback;
                Intrinsics.checkNotNullParameter(onClick11, "$onClick");
                onClick11.invoke();
                return;
            case 15:
                Function0 onClick12 = this.callback;
                Intrinsics.checkNotNullParameter(onClick12, "$onClick");
                onClick12.invoke();
                return;
            case 16:
                Function0 onClick13 = this.callback;
                Intrinsics.checkNotNullParameter(onClick13, "$onClick");
                onClick13.invoke();
                return;
            case 17:
                Function0 onClick14 = this.callback;
                Intrinsics.checkNotNullParameter(onClick14, "$onClick");
                onClick14.invoke();
                return;
            case 18:
                Function0 onClick15 = this.callback;
                Intrinsics.checkNotNullParameter(onClick15, "$onClick");
                onClick15.invoke();
                return;
            case 19:
                Function0 onClick16 = this.callback;
                Intrinsics.checkNotNullParameter(onClick16, "$onClick");
                onClick16.invoke();
                return;
            case 20:
                Function0 onClick17 = this.callback;
                Intrinsics.checkNotNullParameter(onClick17, "$onClick");
                onClick17.invoke();
                return;
            case 21:
                Function0 onClick18 = this.callback;
                Intrinsics.checkNotNullParameter(onClick18, "$onClick");
                onClick18.invoke();
                return;
            case 22:
                Function0 onClick19 = this.callback;
                Intrinsics.checkNotNullParameter(onClick19, "$onClick");
                onClick19.invoke();
                return;
            case 23:
                Function0 onClick20 = this.callback;
                Intrinsics.checkNotNullParameter(onClick20, "$onClick");
                onClick20.invoke();
                return;
            // Catches kinds of 24 and above and any negative kind, giving them the same
            // invoke-once behaviour as the numbered plain cases.
            default:
                Function0 onClick21 = this.callback;
                Intrinsics.checkNotNullParameter(onClick21, "$onClick");
                onClick21.invoke();
                return;
        }
    }
}
