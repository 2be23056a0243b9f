/*
 * Shows a dial page prefilled from a tel: URI in the launching intent, with an editable number and
 * call and cancel buttons. Calling builds a MainActionTask from the field's trimmed text at click
 * time. placeCall hands the number to CallHelper.placeCall and, when that returns false, shows a
 * long toast asking the user to dial by hand.
 */
package com.lanrodor.app;

import app.callguard.ActionClickListener;
import app.callguard.CallHelper;
import app.callguard.CallbackAdapter;
import app.callguard.ImportContactsAction;
import app.callguard.MainActionTask;
import app.callguard.SmsGreetingHelper;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 拨号页：作为默认电话应用处理 ACTION_DIAL（可带 tel: 号码），确认后经 TelecomManager 拨出。
 */
public final class DialerActivity extends Activity {

    public EditText numberInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        // Only a tel: URI is used; for "tel:12345" the scheme-specific part is "12345", and no
        // data or another scheme leaves the field empty.
        String number = data != null && "tel".equals(data.getScheme()) ? data.getSchemeSpecificPart() : "";
        CallbackAdapter px = new CallbackAdapter(2, this);
        LinearLayout box = SmsGreetingHelper.createPageContainer(this);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.addView(SmsGreetingHelper.createTitleText(this, "拨号", -11909572));
        numberInput = SmsGreetingHelper.createInputField(this, "输入号码", true);
        numberInput.setText(number);
        numberInput.setTextSize(24.0f);
        box.addView(numberInput);
        // The adapter's result is used as one padding value in pixels on all four sides of the
        // number field.
        int gap = ((Number) px.invoke(8.0f)).intValue();
        numberInput.setPadding(gap, gap, gap, gap);
        // The call action is built at click time, so an edited number is the one dialled.
        box.addView(SmsGreetingHelper.createTintButton(this, "拨打", -12752575, v -> new ActionClickListener(
                new MainActionTask(this, numberInput.getText().toString().trim(), 2), 5).onClick(v)));
        box.addView(SmsGreetingHelper.createTintButton(this, "取消", -6647936, new ActionClickListener(new ImportContactsAction(this, 1), 5)));
        setContentView(box);
    }

    public void placeCall(String number) {
        // A false result is the only failure signal handled here; the number is echoed in the
        // toast so the user can dial it by hand.
        if (!CallHelper.placeCall(this, number)) {
            Toast.makeText(this, "无法拨出 " + number + "，请手动拨号", Toast.LENGTH_LONG).show();
        }
    }
}
