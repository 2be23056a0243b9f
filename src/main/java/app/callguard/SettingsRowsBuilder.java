/*
 * Adds the redial-count settings rows: two explanatory labels, then one button each for 2, 3 and 4
 * redials. The button matching the current count gets a different tint. Each button carries a
 * DeferredAction built with its own count.
 */
package app.callguard;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanrodor.app.SettingsActivity;

import java.util.Iterator;

public final class SettingsRowsBuilder extends Lambda implements Function1 {
    public final SettingsActivity settings;
    public final SettingsActivity host;
    /**
     * The current redial count, compared against each option to decide which button is
     * highlighted.
     */
    public final int selectedCount;

    public SettingsRowsBuilder(SettingsActivity settings, SettingsActivity host, int selectedCount) {
        super(1);
        this.settings = settings;
        this.host = host;
        this.selectedCount = selectedCount;
    }

    @Override
    public final Object invoke(Object obj) {
        ViewGroup addItem = (LinearLayout) obj;
        Intrinsics.checkNotNullParameter(addItem, "$this$addItem");
        SettingsActivity settingsActivity = this.settings;
        addItem.addView(SettingsActivity.createLabel(settingsActivity, "回拨次数越多，越可能是急事。默认 2 次；设 3/4 次可以再挡掉一部分推销。", -6647936, 4));
        addItem.addView(SettingsActivity.createLabel(settingsActivity, "放行时手机会正常响铃，并在「来电申请」里记一条「重拨 N 次」。", -6647936, 4));
        Iterator it = CollectionsKt.listOf(new Integer[]{2, 3, 4}).iterator();
        while (it.hasNext()) {
            int count = ((Number) it.next()).intValue();
            String str = count + " 次";
            // Only the button whose count equals selectedCount gets the highlight tint. If the
            // count is not 2, 3 or 4, no button is highlighted.
            int tint = this.selectedCount == count ? -12752575 : -6647936;
            SettingsActivity settingsActivity3 = this.host;
            // host creates the button and is passed first to DeferredAction, followed by this
            // option's count, the settings activity and the constant 0.
            addItem.addView(SmsGreetingHelper.createTintButton(settingsActivity3, str, tint, new DeferredAction(settingsActivity3, count, settingsActivity, 0)));
        }
        return Unit.INSTANCE;
    }
}
