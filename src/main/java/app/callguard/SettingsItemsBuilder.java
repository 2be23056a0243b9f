/*
 * Fills one group of the settings screen into the LinearLayout it receives, with the group chosen
 * by kind. Kind 0 gives the user number and an edit button, 1 a read-only status block, 2 a
 * privacy note, 3 the cloud address editor, and 4 the call greeting description with a preview
 * button. Any other value gives the notification permission row. Each branch reads its values at
 * the moment it is invoked. Branch 3 and the last branch keep the views they create in the
 * activity fields titleView and notifStatus. Buttons pass on to SettingsActionTask or
 * MainActionTask with their own kind codes.
 */
package app.callguard;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrodor.app.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.HashSet;

/** 设置页各分组条目的构建，按 kind 分派。 */
public final class SettingsItemsBuilder extends Lambda implements Function1 {
    /**
     * Values 0 to 4 select a named group; any other value builds the notification group.
     */
    public final int kind;
    public final SettingsActivity activity;

    public SettingsItemsBuilder(SettingsActivity settingsActivity, int kind) {
        super(1);
        this.kind = kind;
        this.activity = settingsActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                LinearLayout linearLayout = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(linearLayout, "$this$addItem");
                SettingsActivity settingsActivity = this.activity;
                Intrinsics.checkNotNullParameter(settingsActivity, "c");
                // Mode 0 is the private mode; every group reads the same "lanrodor" preferences
                // file.
                SharedPreferences sharedPreferences = settingsActivity.getSharedPreferences("lanrodor", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                String str = sharedPreferences.getString("user_number", "");
                if (str == null) {
                    str = "";
                }
                // The stored number is shown unless StringsKt.isBlank rejects it, in which case the
                // placeholder is shown.
                linearLayout.addView(SettingsActivity.createLabel(settingsActivity, "当前：" + (!StringsKt.isBlank(str) ? str : "（未设置）"), -6647936, 4));
                linearLayout.addView(SettingsActivity.createButton(settingsActivity, "编辑本机号码", -5034713, new SettingsActionTask(settingsActivity, 0)));
                return Unit.INSTANCE;
            case 1:
                LinearLayout linearLayout2 = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(linearLayout2, "$this$addItem");
                SettingsActivity settingsActivity2 = this.activity;
                settingsActivity2.getClass();
                // Shows at most the first 16 characters of the device id; take returns the whole
                // id when it is shorter, and the ellipsis is appended in either case.
                linearLayout2.addView(SmsGreetingHelper.createKeyValueRow(settingsActivity2, "设备标识", StringsKt.take(CallHelper.getDeviceId(settingsActivity2), 16).concat("…"), -11909572, 16));
                String deviceToken = CallHelper.getDeviceToken(settingsActivity2);
                // The token text itself is never displayed, only its length. The same StringsKt.isBlank test
                // picks both the text and the color, so they cannot disagree.
                linearLayout2.addView(SmsGreetingHelper.createKeyValueRow(settingsActivity2, "设备令牌", StringsKt.isBlank(deviceToken) ? "未取得（云端未配或未联网）" : HashUtil.wrapNumber(deviceToken.length(), "已取得（长度 ", "）"), StringsKt.isBlank(deviceToken) ? -8489882 : -12752575, 16));
                // This group reads the user number through CallHelper, while kind 0 reads the
                // user_number preference directly.
                String userNumber = CallHelper.getUserNumber(settingsActivity2);
                linearLayout2.addView(SmsGreetingHelper.createKeyValueRow(settingsActivity2, "本机号码", !StringsKt.isBlank(userNumber) ? userNumber : "（未设置）", -11909572, 16));
                // The row text is the whitelist size, a slash and the blacklist size, so 3 and 5
                // entries give "3 / 5".
                StringBuilder sb = new StringBuilder();
                sb.append(CallHelper.getWhitelist(settingsActivity2).size());
                sb.append(" / ");
                HashSet hashSet = CallRules.contactNumbers;
                linearLayout2.addView(SmsGreetingHelper.createKeyValueRow(settingsActivity2, "白名单 / 黑名单", sb.toString() + CallRules.loadBlacklist(settingsActivity2).size(), -11909572, 16));
                // Shows only the number of entries loaded by CallHelper.loadKnockLog, not their
                // content.
                linearLayout2.addView(SmsGreetingHelper.createKeyValueRow(settingsActivity2, "留言条数", String.valueOf(CallHelper.loadKnockLog(settingsActivity2).size()), -11909572, 16));
                return Unit.INSTANCE;
            case 2:
                LinearLayout linearLayout3 = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(linearLayout3, "$this$addItem");
                SettingsActivity settingsActivity3 = this.activity;
                linearLayout3.addView(SettingsActivity.createLabel(settingsActivity3, "通讯录、号码、留言只存本机，不上传。", 0, 6));
                linearLayout3.addView(SettingsActivity.createLabel(settingsActivity3, "我们不会读取、上传或分享你的通讯录与通话内容。", -6647936, 4));
                return Unit.INSTANCE;
            case 3:
                LinearLayout linearLayout4 = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(linearLayout4, "$this$addItem");
                SettingsActivity settingsActivity4 = this.activity;
                settingsActivity4.getClass();
                // The editor is created anew on each build and pre-filled with the saved api_base,
                // or left empty when none is saved; the save button's MainActionTask (kind 6) is
                // given this same EditText.
                EditText editText = new EditText(settingsActivity4);
                editText.setHint("例如 http://你的域名:8088");
                editText.setTextSize(11.0f);
                editText.setTextColor(-11909572);
                editText.setHintTextColor(-6647936);
                editText.setSingleLine(true);
                editText.setPadding(SmsGreetingHelper.dp(settingsActivity4, 9.0f), SmsGreetingHelper.dp(settingsActivity4, 8.0f), SmsGreetingHelper.dp(settingsActivity4, 9.0f), SmsGreetingHelper.dp(settingsActivity4, 8.0f));
                editText.setBackground(SmsGreetingHelper.createRoundedDrawable(-133399, SmsGreetingHelper.dp(settingsActivity4, 10.0f), SmsGreetingHelper.dp(settingsActivity4, 1.0f), -1845567));
                SharedPreferences sharedPreferences2 = settingsActivity4.getSharedPreferences("lanrodor", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences2, "getSharedPreferences(...)");
                String str2 = sharedPreferences2.getString("api_base", "");
                if (str2 == null) {
                    str2 = "";
                }
                editText.setText(str2);
                linearLayout4.addView(editText);
                SharedPreferences sharedPreferences3 = settingsActivity4.getSharedPreferences("lanrodor", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences3, "getSharedPreferences(...)");
                // api_base is read again for the label below: a blank value shows the
                // not-configured text, and otherwise the address itself is shown.
                String str3 = sharedPreferences3.getString("api_base", "");
                String str4 = str3 != null ? str3 : "";
                // The label is kept in titleView on the activity before it is added, so the field
                // refers to the view actually on screen.
                settingsActivity4.titleView = SettingsActivity.createLabel(settingsActivity4, "当前：" + (StringsKt.isBlank(str4) ? "（未配置 · 云端关闭）" : str4), 0, 6);
                linearLayout4.addView(settingsActivity4.titleView);
                linearLayout4.addView(SettingsActivity.createFilledButton(settingsActivity4, "保存云端地址", new MainActionTask(editText, settingsActivity4, 6)));
                return Unit.INSTANCE;
            case 4:
                LinearLayout linearLayout5 = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(linearLayout5, "$this$addItem");
                SettingsActivity settingsActivity5 = this.activity;
                linearLayout5.addView(SettingsActivity.createLabel(settingsActivity5, "内容：我是机主，您是哪位？找我有何事，可以告知，我会酌情考虑回复，请留言！", 0, 6));
                linearLayout5.addView(SettingsActivity.createLabel(settingsActivity5, "音频：内置女声（晓晓）· 约 8.1 秒 · 随 App 打包，离线可用，不依赖手机自带语音引擎（本机 TTS 实测不可用）", -6647936, 4));
                Intrinsics.checkNotNullParameter(settingsActivity5, "ctx");
                SharedPreferences sharedPreferences4 = settingsActivity5.getSharedPreferences("lanrodor", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences4, "getSharedPreferences(...)");
                // gateway_seconds falls back to 20 when it is unset, and that number is passed to
                // HashUtil.wrapNumber between the two text pieces.
                linearLayout5.addView(SettingsActivity.createLabel(settingsActivity5, HashUtil.wrapNumber(sharedPreferences4.getInt("gateway_seconds", 20), "对方听完后约有 ", " 秒留言时间（从提示语播完才开始计时）"), -6647936, 4));
                linearLayout5.addView(SmsGreetingHelper.createTintButton(settingsActivity5, "试听（听听对方会听到什么）", -12752575, new SettingsActionTask(settingsActivity5, 3)));
                return Unit.INSTANCE;
            default:
                LinearLayout linearLayout6 = (LinearLayout) obj;
                Intrinsics.checkNotNullParameter(linearLayout6, "$this$addItem");
                SettingsActivity settingsActivity6 = this.activity;
                linearLayout6.addView(SettingsActivity.createLabel(settingsActivity6, "要收留言卡片，必须允许通知", 0, 6));
                // The status label starts with empty text and is stored in notifStatus on the
                // activity before it is added to the layout.
                settingsActivity6.notifStatus = SettingsActivity.createLabel(settingsActivity6, "", 0, 6);
                TextView textView = settingsActivity6.notifStatus;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("notifStatus");
                    throw null;
                }
                linearLayout6.addView(textView);
                linearLayout6.addView(SettingsActivity.createButton(settingsActivity6, "申请通知权限（安卓 13+ 首次需弹窗授权）", -5207508, new SettingsActionTask(settingsActivity6, 5)));
                return Unit.INSTANCE;
        }
    }
}
