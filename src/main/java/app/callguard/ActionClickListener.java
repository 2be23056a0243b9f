package app.callguard;

import android.view.View;

import com.lanrodor.app.AuthFlowActivity;
import com.lanrodor.app.CallUiActivity;
import com.lanrodor.app.CarrierSetupActivity;
import com.lanrodor.app.ContactsActivity;
import com.lanrodor.app.DialerActivity;
import com.lanrodor.app.ListManagerActivity;
import com.lanrodor.app.MainActivity;
import com.lanrodor.app.MessageCenterActivity;
import com.lanrodor.app.MessageDetailActivity;
import com.lanrodor.app.OnboardingActivity;
import com.lanrodor.app.SettingsActivity;
import com.lanrodor.app.SmsBoxActivity;

/**
 * A click listener whose kind picks the handler. Most kinds invoke the callback's a(). Kinds 8, 9
 * and 10 delegate to MainActivity, and 9 and 10 need a MainActionTask callback or the cast throws.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final i.a_2 callback;

    public ActionClickListener(i.a_2 callback, int i) {
        this.kind = i;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // The kind value alone decides the handler, so renumbering a case changes what a button
        // does. Cases other than 8, 9 and 10 behave the same and differ only in which screen built
        // them.
        switch (this.kind) {
            case 0:
                i.a_2 act = this.callback;
                int i1 = AuthFlowActivity.ZERO;
                j.f_2.e(act, "$act");
                act.a();
                return;
            case 1:
                i.a_2 onClick = this.callback;
                int i2 = CallUiActivity.DEFAULT_STATE;
                j.f_2.e(onClick, "$onClick");
                onClick.a();
                return;
            case 2:
                i.a_2 onClick2 = this.callback;
                int i3 = CallUiActivity.DEFAULT_STATE;
                j.f_2.e(onClick2, "$onClick");
                onClick2.a();
                return;
            case 3:
                i.a_2 onClick3 = this.callback;
                int i4 = CarrierSetupActivity.NO_CODE;
                j.f_2.e(onClick3, "$onClick");
                onClick3.a();
                return;
            case 4:
                i.a_2 onClick4 = this.callback;
                int i5 = ContactsActivity.defaultValue;
                j.f_2.e(onClick4, "$onClick");
                onClick4.a();
                return;
            case 5:
                i.a_2 onClick5 = this.callback;
                int i6 = DialerActivity.DEFAULT_FLAG;
                j.f_2.e(onClick5, "$onClick");
                onClick5.a();
                return;
            case 6:
                i.a_2 onClick6 = this.callback;
                int i7 = ListManagerActivity.INITIAL_MODE;
                j.f_2.e(onClick6, "$onClick");
                onClick6.a();
                return;
            case 7:
                i.a_2 onClick7 = this.callback;
                int i8 = ListManagerActivity.INITIAL_MODE;
                j.f_2.e(onClick7, "$onClick");
                onClick7.a();
                return;
            case 8:
                // Kind 8 passes the clicked view along with the callback, unlike the plain cases.
                MainActivity.onEntryClick(this.callback, view);
                return;
            case 9:
                // The cast requires that the listener was built with a MainActionTask for this
                // kind.
                MainActivity.onForwardActionClick((MainActionTask) this.callback, view);
                return;
            case 10:
                MainActivity.onForwardCardClick((MainActionTask) this.callback, view);
                return;
            case 11:
                i.a_2 onClick8 = this.callback;
                int i9 = MessageCenterActivity.ZERO;
                j.f_2.e(onClick8, "$onClick");
                onClick8.a();
                return;
            case 12:
                i.a_2 onClick9 = this.callback;
                int i10 = MessageDetailActivity.UNSET;
                j.f_2.e(onClick9, "$onClick");
                onClick9.a();
                return;
            case 13:
                i.a_2 onClick10 = this.callback;
                int i11 = MessageDetailActivity.UNSET;
                j.f_2.e(onClick10, "$onClick");
                onClick10.a();
                return;
            case 14:
                i.a_2 onClick11 = this.callback;
                int i12 = OnboardingActivity.STEP_INTRO;
                j.f_2.e(onClick11, "$onClick");
                onClick11.a();
                return;
            case 15:
                i.a_2 onClick12 = this.callback;
                int i13 = SettingsActivity.defaultValue;
                j.f_2.e(onClick12, "$onClick");
                onClick12.a();
                return;
            case 16:
                i.a_2 onClick13 = this.callback;
                int i14 = SettingsActivity.defaultValue;
                j.f_2.e(onClick13, "$onClick");
                onClick13.a();
                return;
            case 17:
                i.a_2 onClick14 = this.callback;
                int i15 = SmsBoxActivity.TAB_TRASH;
                j.f_2.e(onClick14, "$onClick");
                onClick14.a();
                return;
            case 18:
                i.a_2 onClick15 = this.callback;
                int i16 = SmsBoxActivity.TAB_TRASH;
                j.f_2.e(onClick15, "$onClick");
                onClick15.a();
                return;
            case 19:
                i.a_2 onClick16 = this.callback;
                int i17 = SmsBoxActivity.TAB_TRASH;
                j.f_2.e(onClick16, "$onClick");
                onClick16.a();
                return;
            case 20:
                i.a_2 onClick17 = this.callback;
                int i18 = SmsBoxActivity.TAB_TRASH;
                j.f_2.e(onClick17, "$onClick");
                onClick17.a();
                return;
            case 21:
                i.a_2 onClick18 = this.callback;
                j.f_2.e(onClick18, "$onClick");
                onClick18.a();
                return;
            case 22:
                i.a_2 onClick19 = this.callback;
                j.f_2.e(onClick19, "$onClick");
                onClick19.a();
                return;
            case 23:
                i.a_2 onClick20 = this.callback;
                j.f_2.e(onClick20, "$onClick");
                onClick20.a();
                return;
            // Kinds above 23 and negative kinds land here too, so an unknown kind still runs its
            // callback.
            default:
                i.a_2 onClick21 = this.callback;
                j.f_2.e(onClick21, "$onClick");
                onClick21.a();
                return;
        }
    }
}
