/*
 * Builds the carrier setup page from the profile matched to the SIM operator code, a
 * forwarding-target field, action buttons and a log area. onCreate resolves profile once, and
 * everything after it depends on it: the info rows, the status line, the prefilled target, whether
 * the hotline button appears and whether the SMS section exists. forwardStatusText and the target
 * prefill read the same "forward_target" preference and use the same fallback order, so the status
 * line and the field name the same source. appendLog writes to logBox, which exists only once
 * onCreate has created it.
 */
package com.lanrodor.app;

import app.callguard.ActionClickListener;
import app.callguard.CarrierProfile;
import app.callguard.CarrierRegistry;
import app.callguard.CarrierSetupActions;
import app.callguard.ClickDispatcher;
import app.callguard.ForwardStatus;
import app.callguard.MainActionTask;
import app.callguard.SmsGreetingHelper;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kotlin.Pair;
import kotlin.text.StringsKt;

/**
 * 运营商装配页：设置遇忙转移 **67*号码#、五项回查、取消全部呼转 ##002#、拨打客服与发开通短信。
 */
public final class CarrierSetupActivity extends Activity {

    public TextView logBox;
    public TextView statusLine;
    public EditText targetInput;
    public EditText smsInput;
    public CarrierProfile profile;
    /**
     * Month-day plus 24-hour time with no year; the fixed locale keeps the output the same on any
     * device language.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any view is built, because the rows, button count, SMS section and
        // status text below all branch on profile.
        profile = profileOf(getSystemService(TelephonyManager.class));
        ScrollView scroll = new ScrollView(this);
        LinearLayout box = SmsGreetingHelper.createPageContainer(this);
        scroll.addView(box);
        box.addView(SmsGreetingHelper.createTitleText(this, "运营商装配", -11909572));
        if (profile != null) {
            box.addView(SmsGreetingHelper.createKeyValueRow(this, "运营商", profile.displayName, 0, 24));
            box.addView(SmsGreetingHelper.createKeyValueRow(this, "代接服务", profile.productName, 0, 24));
            box.addView(SmsGreetingHelper.createKeyValueRow(this, "客服热线", profile.officialHotline, 0, 24));
            box.addView(SmsGreetingHelper.createNoteText(this, profile.activationHint, 0, 12));
        } else {
            box.addView(SmsGreetingHelper.createNoteText(this, "没有识别到运营商（未插卡或非国内卡）", 0, 12));
        }
        // Built after profile is assigned, since forwardStatusText reads it to choose the
        // CARRIER_DEFAULT case.
        statusLine = SmsGreetingHelper.createNoteText(this, forwardStatusText(), -12752575, 8);
        box.addView(statusLine);
        targetInput = SmsGreetingHelper.createInputField(this, "代接号（5~20 位数字）", true);
        String saved = getSharedPreferences("lanrodor", MODE_PRIVATE).getString("forward_target", "");
        // A saved value wins only if it is non-blank; a saved "  " falls through to the profile's
        // known target, and with neither the field stays empty.
        targetInput.setText(saved != null && !StringsKt.isBlank(saved) ? saved
                : profile != null && profile.knownForwardTarget != null ? profile.knownForwardTarget : "");
        box.addView(targetInput);
        String[] labels = {"设置遇忙转移", "回查转移状态", "取消全部呼转", "拨打客服热线"};
        // Without a carrier profile there is no hotline, so its button is left out.
        for (int k = 0; k < (profile != null ? labels.length : labels.length - 1); k++) {
            // k is both the label index and the kind given to CarrierSetupActions, so reordering
            // labels alone would pair a label with a different action; index 2 gets its own
            // colour.
            box.addView(SmsGreetingHelper.createTintButton(this, labels[k], k == 2 ? -5034713 : -12752575, new ActionClickListener(new CarrierSetupActions(this, k), 3)));
        }
        if (profile != null) {
            smsInput = SmsGreetingHelper.createInputField(this, "开通短信内容（按运营商说明填写）", false);
            box.addView(smsInput);
            // The listener builds a fresh task on every click, so the SMS text is read and trimmed
            // at click time and paired with the hotline as the destination.
            box.addView(SmsGreetingHelper.createTintButton(this, "发开通短信到 " + profile.officialHotline, -12752575, v ->
                    new ActionClickListener(new MainActionTask(new Pair(smsInput.getText().toString().trim(), profile.officialHotline), this, 0), 3).onClick(v)));
        }
        logBox = SmsGreetingHelper.createNoteText(this, "", 0, 12);
        box.addView(logBox);
        box.addView(SmsGreetingHelper.createTintButton(this, "返回", -6647936, new ClickDispatcher(2, this)));
        setContentView(scroll);
    }

    /** The SIM operator (MCC+MNC) picks the carrier profile; null when it is none of the three. */
    private static CarrierProfile profileOf(TelephonyManager tm) {
        String op = tm == null ? null : tm.getSimOperator();
        // A missing TelephonyManager and a null operator code both end here with no profile.
        if (op == null) return null;
        // The registries are checked in this order and the first one containing the code wins.
        if (CarrierRegistry.chinaMobileCodes.contains(op)) return CarrierRegistry.chinaMobileProfile;
        if (CarrierRegistry.chinaUnicomCodes.contains(op)) return CarrierRegistry.chinaUnicomProfile;
        if (CarrierRegistry.chinaTelecomCodes.contains(op)) return CarrierRegistry.chinaTelecomProfile;
        return null;
    }

    public void appendLog(String line) {
        CharSequence old = logBox.getText();
        // Avoids a leading newline: "" plus "a" gives "a", then adding "b" gives "a\nb".
        logBox.setText(old.length() == 0 ? line : old + "\n" + line);
    }

    public String forwardStatusText() {
        String target = getSharedPreferences("lanrodor", MODE_PRIVATE).getString("forward_target", "");
        // A non-blank saved target gives MANUAL, else a profile with a known target gives
        // CARRIER_DEFAULT, else MISSING.
        ForwardStatus status = target != null && !StringsKt.isBlank(target) ? ForwardStatus.MANUAL
                : profile != null && profile.knownForwardTarget != null ? ForwardStatus.CARRIER_DEFAULT : ForwardStatus.MISSING;
        switch (status) {
            case MANUAL:
                return "遇忙转移目标：" + target + "（已保存）";
            case CARRIER_DEFAULT:
                // profile is non-null here, since CARRIER_DEFAULT is only chosen when it is.
                return "运营商默认代接号：" + profile.knownForwardTarget + "（尚未设置）";
            default:
                return "还没有代接号：请先开通运营商服务，再填写代接号";
        }
    }
}
