/*
 * Builds the SMS reminder group of the settings screen: a test-send button, a description, today's
 * send count, an optional permission warning and an on/off button. Both flags are fixed when the
 * builder is constructed, so the warning and the button label reflect the state at that point. The
 * daily count comes from the sms_daily preference, which SmsGreetingHelper.parseDailyRecord splits
 * into a day key, a message count and a map whose size is shown as the number of numbers involved.
 */
package app.callguard;

import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.lanrodor.app.SettingsActivity;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/** 设置页“短信提醒”分组的条目。 */
public final class SmsSettingsItems extends Lambda implements Function1 {
    public final SettingsActivity activity;
    public final boolean smsEnabled;
    public final boolean smsPermitted;

    public SmsSettingsItems(SettingsActivity settingsActivity, boolean smsPermitted, boolean smsEnabled) {
        super(1);
        this.activity = settingsActivity;
        this.smsPermitted = smsPermitted;
        this.smsEnabled = smsEnabled;
    }

    @Override
    public final Object invoke(Object obj) {
        LinearLayout linearLayout = (LinearLayout) obj;
        Intrinsics.checkNotNullParameter(linearLayout, "$this$addItem");
        SettingsActivity settingsActivity = this.activity;
        linearLayout.addView(SmsGreetingHelper.createTintButton(settingsActivity, "发一条测试短信（发到本机号码）", -5034713, new SettingsActionTask(settingsActivity, 1)));
        linearLayout.addView(SettingsActivity.createLabel(settingsActivity, "代接后给对方发一条说明短信", 0, 6));
        SharedPreferences prefs = settingsActivity.getSharedPreferences("lanrodor", 0);
        Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
        String str = prefs.getString("sms_daily", "");
        Triple triple = SmsGreetingHelper.parseDailyRecord(str != null ? str : "");
        String str2 = (String) triple.getFirst();
        int iIntValue = ((Number) triple.getSecond()).intValue();
        Map map = (Map) triple.getThird();
        // The count line appears only when the stored day key equals today's date in yyyyMMdd
        // form; a record kept under any other day reads as nothing sent today.
        String strFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        Intrinsics.checkNotNullExpressionValue(strFormat, "format(...)");
        linearLayout.addView(SettingsActivity.createLabel(settingsActivity, Intrinsics.areEqual(str2, strFormat) ? "今日已发 " + iIntValue + " 条（上限 20）；涉及号码 " + map.size() + " 个" : "今日尚未发送", -6647936, 4));
        if (!this.smsPermitted) {
            linearLayout.addView(SettingsActivity.createLabel(settingsActivity, "⚠️ 还没授予「发送短信」权限", -5034713, 4));
        }
        final boolean z = this.smsEnabled;
        // Only the label follows smsEnabled; both labels use the same SettingsActionTask kind 2.
        linearLayout.addView(SettingsActivity.createFilledButton(settingsActivity, z ? "关闭短信提醒" : "开启短信提醒", new SettingsActionTask(settingsActivity, 2)));
        return Unit.INSTANCE;
    }
}
