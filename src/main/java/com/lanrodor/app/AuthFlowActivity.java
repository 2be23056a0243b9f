/*
 * Builds a single-screen wizard in code: onCreate lays out a title, a body box and two footer
 * buttons, and showStep swaps one pane at a time into the body. Panes are built lazily by
 * buildPane and cached, and building a pane also assigns the input fields, OTP boxes and
 * permission rows that other methods read. Clicks go to AuthClickListener, whose code is 0 for
 * back, 1 for next, 2 for the agreement row, 3 for deregistering, 4 for resending and 5 for the
 * voice-code link. The public fields are the state those listeners share with this activity, and
 * finishOnboarding ends the flow.
 */
package com.lanrodor.app;

import app.callguard.ActionClickListener;
import app.callguard.AuthClickListener;
import app.callguard.CallHelper;
import app.callguard.CallbackAdapter;
import app.callguard.ClickDispatcher;
import app.callguard.FocusStyler;
import app.callguard.LanrodorApi;
import app.callguard.OtpInputWatcher;
import app.callguard.Palette;
import app.callguard.PermissionItemView;
import app.callguard.ThemePalettes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.view.Gravity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Unit;

/**
 * 注册 / 登录流程：手机号 → 验证码 → 实名 → 权限 → 完成；mode=login 时只有手机号和验证码两步。
 * 内测版没有短信网关，验证码在本机生成并显示在验证码页上。
 */
public final class AuthFlowActivity extends Activity {

    /**
     * Each row holds a label, a required flag ("1" or "0") passed to PermissionItemView as a
     * boolean, a purpose text and the permission name. Order matters because
     * refreshPermissionStates pairs permissionRows[i] with PERMISSIONS[i].
     */
    private static final String[][] PERMISSIONS = {
            {"通讯录", "1", "熟人来电照常响铃", "android.permission.READ_CONTACTS"},
            {"电话", "1", "接听、挂断与代接来电", "android.permission.CALL_PHONE"},
            {"通话状态", "1", "识别来电号码", "android.permission.READ_PHONE_STATE"},
            {"短信", "0", "给陌生来电发说明短信、接收回复", "android.permission.SEND_SMS"},
            {"麦克风", "0", "秘书代接时录下留言", "android.permission.RECORD_AUDIO"}};

    public String logTag = "LanrodorAuth";
    /**
     * Step key; it uses the same names as getSteps and as the panes cache keys.
     */
    public String currentStep = "phone";
    /**
     * True unless the intent's mode extra is "login", including when the extra is missing. It
     * selects both the step list and the title.
     */
    public boolean isRegisterFlow = true;
    public EditText phoneInput;
    public EditText realNameInput;
    public EditText idNumberInput;
    /**
     * Six boxes in index order; each box's OtpInputWatcher is given its position in this list.
     */
    public List<EditText> otpBoxes = new ArrayList<>();
    /**
     * Empty means no code has been generated yet, which hintText uses to choose its wording.
     */
    public String testCode = "";
    /**
     * Epoch milliseconds at which requestOtp generated the current testCode.
     */
    public long otpSentAt;
    /**
     * Agreement-row state. It is reset whenever the phone pane is built.
     */
    public boolean pendingFlag;
    public ViewGroup agreeRow;
    public Palette theme = ThemePalettes.dark;
    /**
     * Caches each built pane by step name, so moving back and forth reuses the same views and
     * keeps what was typed.
     */
    public LinkedHashMap<String, View> panes;
    public ViewGroup bodyBox;
    private TextView titleView;
    public TextView otpHint;
    private final List<PermissionItemView> permissionRows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRegisterFlow = !"login".equals(getIntent().getStringExtra("mode"));
        panes = new LinkedHashMap<>();
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(theme.background);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = ThemePalettes.dp(this, 18.0f);
        root.setPadding(pad, pad, pad, pad);
        scroll.addView(root);
        // The title starts empty; showStep fills it in.
        titleView = createTextView(22.0f, theme.t1, "", true);
        root.addView(titleView);
        bodyBox = new LinearLayout(this);
        ((LinearLayout) bodyBox).setOrientation(LinearLayout.VERTICAL);
        root.addView(bodyBox);
        LinearLayout footer = new LinearLayout(this);
        footer.setPadding(0, pad, 0, 0);
        footer.addView(footerButton("返回", theme.t2, new AuthClickListener(this, 0)));
        footer.addView(footerButton("下一步", theme.green, new AuthClickListener(this, 1)));
        root.addView(footer);
        setContentView(scroll);
        // This must run after titleView and bodyBox exist, because showStep uses both.
        showStep("phone");
    }

    private TextView footerButton(String text, int color, View.OnClickListener listener) {
        TextView b = createTextView(16.0f, color, text, true);
        b.setGravity(Gravity.CENTER);
        b.setPadding(0, ThemePalettes.dp(this, 12.0f), 0, ThemePalettes.dp(this, 12.0f));
        b.setBackground(ThemePalettes.roundedBackgroundOptional(theme.card, 12.0f, this, theme.line, 16));
        b.setOnClickListener(listener);
        // Width 0 with weight 1 makes the two footer buttons split the row equally; -2 is
        // wrap_content.
        b.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        return b;
    }

    public List<String> getSteps() {
        // Login stops after the code check, so it has no real-name, permission or done pane.
        return isRegisterFlow ? Arrays.asList("phone", "otp", "realname", "perm", "done") : Arrays.asList("phone", "otp");
    }

    public void showStep(String step) {
        currentStep = step;
        // 注销实名 switches a login flow to register, so the title follows the flow.
        titleView.setText(isRegisterFlow ? "注册" : "登录");
        View pane = panes.get(step);
        // A pane is built only on its first visit. The fields assigned during that build refer to
        // that one instance from then on.
        if (pane == null) {
            pane = buildPane(step);
            panes.put(step, pane);
        }
        // The body holds exactly one pane at a time.
        bodyBox.removeAllViews();
        bodyBox.addView(pane);
    }

    private View buildPane(String step) {
        LinearLayout pane = new LinearLayout(this);
        pane.setOrientation(LinearLayout.VERTICAL);
        switch (step) {
            case "phone": {
                pane.addView(createTextView(14.0f, theme.t2, "手机号", false));
                phoneInput = input("请输入 11 位手机号", InputType.TYPE_CLASS_PHONE);
                pane.addView(withClear(phoneInput));
                LinearLayout agree = new LinearLayout(this);
                agree.setGravity(Gravity.CENTER_VERTICAL);
                agree.setPadding(0, ThemePalettes.dp(this, 12.0f), 0, 0);
                // Text colour 0 is fully transparent, so the tick is invisible as built.
                TextView mark = createTextView(12.0f, 0, "✓", true);
                mark.setGravity(Gravity.CENTER);
                mark.setBackground(ThemePalettes.roundedBackgroundOptional(theme.card2, 6.0f, this, theme.line, 16));
                agree.addView(mark, new LinearLayout.LayoutParams(ThemePalettes.dp(this, 22.0f), ThemePalettes.dp(this, 22.0f)));
                TextView agreeText = createTextView(12.0f, theme.t2, "  我已阅读并同意《用户协议》与《隐私政策》", false);
                agree.addView(agreeText);
                agree.setOnClickListener(new AuthClickListener(this, 2));
                agree.setOnFocusChangeListener(new FocusStyler(agree, this, 0));
                agreeRow = agree;
                // A new agreement box is drawn unticked, so the flag starts unticked with it.
                pendingFlag = false;
                pane.addView(agree);
                // The deregister link appears only in the login flow, and AuthClickListener code 3
                // handles it.
                if (!isRegisterFlow) {
                    TextView deregister = createTextView(12.0f, theme.dangerHot, "注销实名", false);
                    deregister.setPadding(0, ThemePalettes.dp(this, 16.0f), 0, 0);
                    deregister.setOnClickListener(new AuthClickListener(this, 3));
                    pane.addView(deregister);
                }
                break;
            }
            case "otp": {
                otpHint = createTextView(13.0f, theme.t2, hintText(), false);
                pane.addView(otpHint);
                LinearLayout boxes = new LinearLayout(this);
                otpBoxes.clear();
                // Six boxes, one per digit of the zero-padded code made by requestOtp.
                for (int i = 0; i < 6; i++) {
                    EditText box = input("", InputType.TYPE_CLASS_NUMBER);
                    box.setGravity(Gravity.CENTER);
                    box.addTextChangedListener(new OtpInputWatcher(box, i, this));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    lp.setMargins(ThemePalettes.dp(this, 3.0f), 0, ThemePalettes.dp(this, 3.0f), 0);
                    boxes.addView(box, lp);
                    otpBoxes.add(box);
                }
                pane.addView(boxes);
                TextView resend = createTextView(13.0f, theme.green, "重新发送", true);
                resend.setPadding(0, ThemePalettes.dp(this, 12.0f), 0, 0);
                resend.setOnClickListener(new AuthClickListener(this, 4));
                pane.addView(resend);
                TextView voice = createTextView(12.0f, theme.t3, "收不到？试试语音验证码", false);
                voice.setOnClickListener(new AuthClickListener(this, 5));
                pane.addView(voice);
                break;
            }
            case "realname": {
                pane.addView(createTextView(14.0f, theme.t2, "真实姓名", false));
                realNameInput = input("与身份证一致", InputType.TYPE_CLASS_TEXT);
                pane.addView(withClear(realNameInput));
                pane.addView(createTextView(14.0f, theme.t2, "身份证号", false));
                idNumberInput = input("18 位身份证号", InputType.TYPE_CLASS_TEXT);
                pane.addView(withClear(idNumberInput));
                pane.addView(createTextView(11.0f, theme.t3, "身份证号加密后只存本机，不上传。", false));
                break;
            }
            case "perm": {
                // Cleared so that rows are added in the same order as PERMISSIONS and the indices
                // stay aligned.
                permissionRows.clear();
                for (String[] p : PERMISSIONS) {
                    // The lambda captures this row's p, so tapping a row requests only its own
                    // permission. The request code is 5001, and the answer arrives in
                    // onRequestPermissionsResult.
                    PermissionItemView row = new PermissionItemView(this, p[0], "1".equals(p[1]), p[2], () -> {
                        requestPermissions(new String[]{p[3]}, 5001);
                        return Unit.INSTANCE;
                    });
                    row.rootLayout.setOnFocusChangeListener(new FocusStyler(row.rootLayout, this, 1));
                    permissionRows.add(row);
                    pane.addView(row.rootLayout);
                }
                TextView all = footerButton("一键授权", theme.green, new ActionClickListener(() -> {
                    List<String> missing = new ArrayList<>();
                    // A result of 0 is PERMISSION_GRANTED, so only missing permissions are
                    // collected. If all are granted, no request is made.
                    for (String[] p : PERMISSIONS) if (checkSelfPermission(p[3]) != 0) missing.add(p[3]);
                    if (!missing.isEmpty()) requestPermissions(missing.toArray(new String[0]), 5001);
                    return Unit.INSTANCE;
                }, 0));
                all.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                pane.addView(all);
                // Sets the initial labels from the current grant state once the rows exist.
                refreshPermissionStates();
                break;
            }
            // Covers "done" and any other unrecognised step name.
            default:
                pane.addView(createTextView(16.0f, theme.green, "✅ 注册完成", true));
                pane.addView(createTextView(13.0f, theme.t2, "点「下一步」进入首页。", false));
                break;
        }
        return pane;
    }

    private EditText input(String hint, int type) {
        EditText e = new EditText(this);
        e.setHint(hint);
        e.setInputType(type);
        e.setTextColor(theme.t1);
        e.setHintTextColor(theme.t3);
        e.setOnFocusChangeListener(new FocusStyler(e, this, 2));
        e.setBackground(ThemePalettes.roundedBackgroundOptional(theme.card, 12.0f, this, theme.lineSoft, 16));
        return e;
    }

    private View withClear(EditText e) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(e, new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView clear = createTextView(16.0f, theme.t3, " ✕ ", false);
        clear.setOnClickListener(new ClickDispatcher(0, e));
        row.addView(clear);
        return row;
    }

    private String hintText() {
        // For example, testCode "004217" gives the hint "测试验证码：004217（5 分钟内有效）".
        return testCode.isEmpty() ? "请点「重新发送」获取验证码" : "测试验证码：" + testCode + "（5 分钟内有效）";
    }

    /** Makes a new 6-digit code locally: the test build has no SMS gateway to send one. */
    public boolean requestOtp(boolean resend) {
        // nextInt(1000000) gives 0 to 999999, and %06d pads it to six digits, so 4217 becomes
        // "004217".
        testCode = String.format("%06d", new SecureRandom().nextInt(1000000));
        otpSentAt = System.currentTimeMillis();
        // otpHint is null until the otp pane has been built. A pane built later reads hintText
        // itself.
        if (otpHint != null) otpHint.setText(hintText());
        showToast((resend ? "已重新生成" : "已生成") + "验证码：" + testCode);
        return true;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public String getPhoneNumber() {
        // This reads the number held by CallHelper, not the text in phoneInput.
        return CallHelper.getUserNumber(this);
    }

    public void refreshPermissionStates() {
        for (int i = 0; i < permissionRows.size(); i++) {
            // permissionRows is empty until the perm pane is built, so calling this earlier does
            // nothing.
            boolean granted = checkSelfPermission(PERMISSIONS[i][3]) == 0;
            // The row's revokeButton serves as its status label.
            TextView label = permissionRows.get(i).revokeButton;
            label.setText(granted ? "已授权" : "去授权");
            label.setTextColor(granted ? theme.green : theme.t2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refreshes after any request code, not only 5001.
        refreshPermissionStates();
    }

    /** Logs in (rn_login_at); a new registration also creates the cloud account and shows "done". */
    public void finishOnboarding(boolean registered) {
        // apply() writes in the background. The timestamp is stored for both registration and
        // login.
        getSharedPreferences("lanrodor_identity", MODE_PRIVATE).edit().putLong("rn_login_at", System.currentTimeMillis()).apply();
        if (registered) {
            // Sends the phone number, identity name and device id; the result goes to
            // CallbackAdapter with mode 0. The done pane is shown at once, without waiting for
            // that result.
            LanrodorApi.register(this, getPhoneNumber(), CallHelper.getIdentityName(this), CallHelper.getDeviceId(this), new CallbackAdapter(0, this));
            showStep("done");
        } else {
            startActivity(new Intent(this, MainActivity.class));
            // finish removes this screen, so Back from MainActivity does not return to the login
            // steps.
            finish();
        }
    }

    public TextView createTextView(float sp, int color, String text, boolean bold) {
        TextView t = new TextView(this);
        t.setText(text);
        t.setTextSize(sp);
        t.setTextColor(color);
        // Style 1 is Typeface.BOLD, applied on top of the view's current typeface.
        if (bold) t.setTypeface(t.getTypeface(), 1);
        return t;
    }
}
