/*
 * Packages one deferred piece of work as a no-argument function, chosen by kind. Kind 0 stores a
 * clamped repeat-ring count and recreates the settings activity held in payload. Kind 1 stores an
 * SMS expiry day count, shows a toast naming the option label in payload, and refreshes and
 * recreates the SMS box. Kind 2 runs a regex search and returns its result. The first constructor
 * is for the activity kinds; the second always sets kind 2.
 */
package app.callguard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.lanrodor.app.SettingsActivity;
import com.lanrodor.app.SmsBoxActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Regex;

import java.util.List;
import java.util.regex.Matcher;

/**
 * 延迟执行的动作，按 kind 分派：
 * 0 保存重复响铃次数并重建设置页；1 保存短信过期天数并刷新短信箱；2 从指定位置查找正则匹配。
 */
public final class DeferredAction extends Lambda implements Function0 {
    public final int kind;
    /**
     * Holds the activity for kinds 0 and 1 and the Regex for kind 2, while payload holds the
     * activity to recreate, the option label, or the text to search.
     */
    public final Object target;
    public final int value;
    public final Object payload;

    public DeferredAction(Activity activity, int value, Object payload, int kind) {
        super(0);
        this.kind = kind;
        this.target = activity;
        this.value = value;
        this.payload = payload;
    }

    public DeferredAction(Regex regex, String input, int startPos) {
        super(0);
        this.kind = 2;
        this.target = regex;
        this.payload = input;
        this.value = startPos;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int i = this.value;
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                // For kind 0 target and payload are cast separately, so the preference is written
                // through one activity and the recreate goes to whichever activity was passed as
                // payload.
                SettingsActivity settingsActivity = (SettingsActivity) target;
                Intrinsics.checkNotNullParameter(settingsActivity, "c");
                SharedPreferences sharedPreferences = settingsActivity.getSharedPreferences("lanrodor", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                // The count is passed through CallHelper.coerceInt with bounds 2 and 4 before it is
                // stored.
                sharedPreferences.edit().putInt("repeat_ring", CallHelper.coerceIn(i, 2, 4)).apply();
                ((SettingsActivity) payload).recreate();
                return unit;
            case 1:
                List list = SmsRecords.EXPIRE_OPTIONS;
                SmsBoxActivity smsBoxActivity = (SmsBoxActivity) target;
                Intrinsics.checkNotNullParameter(smsBoxActivity, "c");
                // A day count not found in EXPIRE_OPTIONS is not saved, but the toast, refresh and
                // recreate still run.
                if (SmsRecords.EXPIRE_OPTIONS.contains(Integer.valueOf(i))) {
                    smsBoxActivity.getSharedPreferences("lanrodor", 0).edit().putInt("sms_expire_days", i).apply();
                }
                Toast.makeText(smsBoxActivity, "已设为 " + ((String) payload) + "，仅对之后新拦截的短信生效", 0).show();
                smsBoxActivity.refreshList();
                smsBoxActivity.recreate();
                return unit;
            default:
                Regex regex = (Regex) target;
                regex.getClass();
                CharSequence input = (CharSequence) payload;
                Intrinsics.checkNotNullParameter(input, "input");
                // Searches from index i. An index outside the input throws
                // IndexOutOfBoundsException, and no match returns null.
                return regex.find(input, i);
        }
    }
}
