/*
 * Runs the button clicks of the sign-up and sign-in flow screen. The int action fixed at
 * construction picks the branch: 0 steps back, 1 advances from the current step, 2 toggles the
 * agreement checkbox, 3 asks before removing the registration, 4 resends the code, and any other
 * value shows a notice. Every branch reads and changes state held on the AuthFlowActivity, such as
 * currentStep, pendingFlag, testCode and otpSentAt, and moves on through showStep or
 * finishOnboarding. The realname step checks the name and ID number inline, then encrypts the ID
 * with AES-GCM and stores it, with masked copies, in the identity preferences.
 */
package app.callguard;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrodor.app.AuthFlowActivity;
import com.lanrodor.app.MainActivity;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Each button gets its own instance, and action never changes after construction, so a listener
 * always runs the same branch.
 */
public final class AuthClickListener implements View.OnClickListener {
    public final int action;
    public final AuthFlowActivity activity;

    public AuthClickListener(AuthFlowActivity authFlowActivity, int action) {
        this.action = action;
        this.activity = authFlowActivity;
    }

    @Override
    public final void onClick(View view) {
        try {
            switch (this.action) {
                case 0:
                    AuthFlowActivity authFlowActivity = this.activity;
                    List<String> steps = authFlowActivity.getSteps();
                    // indexOf returns -1 when currentStep is not in the list, so an unknown step
                    // is handled like the first step (index 0) and closes the activity instead of
                    // going back.
                    int indexOf = steps.indexOf(authFlowActivity.currentStep);
                    if (indexOf > 0) {
                        authFlowActivity.showStep(steps.get(indexOf - 1));
                        return;
                    } else {
                        authFlowActivity.finish();
                        return;
                    }
                case 1:
                    AuthFlowActivity authFlowActivity2 = this.activity;
                    Log.i(authFlowActivity2.logTag, "onNext step=" + authFlowActivity2.currentStep + " register=" + authFlowActivity2.isRegisterFlow);
                    String step = authFlowActivity2.currentStep;
                    // Steps with no case fall to default and do nothing.
                    switch (step) {
                        case "realname": {
                            EditText realNameInput = authFlowActivity2.realNameInput;
                            Editable realNameText = realNameInput != null ? realNameInput.getText() : null;
                            // Null inputs become "" so the checks below report an empty field
                            // instead of failing.
                            String obj = realNameText != null ? StringsKt.trim(realNameText.toString()).toString() : "";
                            EditText idNumberInput = authFlowActivity2.idNumberInput;
                            Editable idNumberText = idNumberInput != null ? idNumberInput.getText() : null;
                            String normalizeIdCard = Validator.normalizeIdCard(idNumberText != null ? idNumberText.toString() : null);
                            String obj2 = StringsKt.trim(obj).toString();
                            // The result is null when the name is valid. For example, "李" has
                            // length 1 and gets the 2-character message. Otherwise the trimmed
                            // name must match one of the two Validator patterns.
                            String str = obj2.length() == 0 ? "请填写真实姓名" : obj2.length() < 2 ? "姓名至少 2 个字" : (Validator.namePattern.matches(StringsKt.trim(obj2).toString()) || Validator.englishNamePattern.matches(StringsKt.trim(obj2).toString())) ? null : "姓名请填中文（少数民族可含·）或英文，不要带数字/符号";
                            if (str != null) {
                                authFlowActivity2.showToast(str);
                                return;
                            }
                            String normalizeIdCard2 = Validator.normalizeIdCard(normalizeIdCard);
                            String validateIdCard;
                            // The ID checks run in order and the first failure wins: empty, wrong
                            // length (a 17-character entry reports 当前 17 位), pattern, birth date,
                            // then check character. A null result means every check passed.
                            if (normalizeIdCard2.length() == 0) {
                                validateIdCard = "请填写身份证号";
                            } else if (normalizeIdCard2.length() != 18) {
                                validateIdCard = "身份证号应为 18 位（当前 " + normalizeIdCard2.length() + " 位）";
                            } else if (!Validator.idCardPattern.matches(normalizeIdCard2)) {
                                validateIdCard = "身份证号前 17 位必须是数字，末位可为数字或 X";
                            } else {
                                // Digits 7-14 hold the birth date (yyyyMMdd); stays null unless it is a real calendar date
                                String birthDate = null;
                                String idForDate = Validator.normalizeIdCard(normalizeIdCard2);
                                if (idForDate.length() == 18) {
                                    String first17 = idForDate.substring(0, 17);
                                    boolean allDigits = true;
                                    for (int pos = 0; pos < first17.length(); pos++) {
                                        if (!Character.isDigit(first17.charAt(pos))) {
                                            allDigits = false;
                                            break;
                                        }
                                    }
                                    if (allDigits) {
                                        // The year must lie in 1900..2100 and the month in 1..12,
                                        // or birthDate stays null.
                                        Integer year = StringsKt.toIntOrNull(idForDate.substring(6, 10));
                                        Integer month = StringsKt.toIntOrNull(idForDate.substring(10, 12));
                                        Integer day = StringsKt.toIntOrNull(idForDate.substring(12, 14));
                                        if (year != null && month != null && day != null
                                                && 1900 <= year && year < 2101 && 1 <= month && month < 13) {
                                            int daysInMonth;
                                            switch (month) {
                                                case 1:
                                                case 3:
                                                case 5:
                                                case 7:
                                                case 8:
                                                case 10:
                                                case 12:
                                                    daysInMonth = 31;
                                                    break;
                                                case 4:
                                                case 6:
                                                case 9:
                                                case 11:
                                                    daysInMonth = 30;
                                                    break;
                                                default:
                                                    // Only February reaches this branch. It has 29 days
                                                    // in leap years: 2000 % 400 == 0 gives 29, 1900 is
                                                    // divisible by 100 but not by 400 so it gives 28,
                                                    // and 2024 gives 29.
                                                    daysInMonth = year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ? 29 : 28;
                                                    break;
                                            }
                                            // A day of 0, or one past the month's length, leaves
                                            // birthDate null. For example, 19990230 fails because
                                            // February 1999 has 28 days.
                                            if (1 <= day && day <= daysInMonth) {
                                                birthDate = String.format("%04d-%02d-%02d", year, month, day);
                                            }
                                        }
                                    }
                                }
                                if (birthDate == null) {
                                    validateIdCard = "身份证号里的出生日期不合法，请核对";
                                } else {
                                    String idForCheck = Validator.normalizeIdCard(normalizeIdCard2);
                                    if (Validator.idCardPattern.matches(idForCheck)) {
                                        // Weighted sum of the first 17 digits selects the expected check character
                                        int sum = 0;
                                        for (int pos = 0; pos < 17; pos++) {
                                            // Subtracting '0' turns each digit character into its
                                            // value, which is multiplied by the weight at the same
                                            // position.
                                            sum += (idForCheck.charAt(pos) - '0') * Validator.idCardWeights[pos];
                                        }
                                        // The remainder indexes "10X98765432": remainder 0 expects
                                        // '1' as the 18th character and remainder 2 expects 'X'.
                                        // The comparison is an exact char match.
                                        validateIdCard = "10X98765432".charAt(sum % 11) == idForCheck.charAt(17) ? null : "身份证号校验位不对，请逐位核对后重填";
                                    } else {
                                        validateIdCard = "身份证号校验位不对，请逐位核对后重填";
                                    }
                                }
                            }
                            if (validateIdCard != null) {
                                authFlowActivity2.showToast(validateIdCard);
                                return;
                            }
                            String phoneNumber = authFlowActivity2.getPhoneNumber();
                            String obj3 = StringsKt.trim(obj).toString();
                            String normalizeIdCard3 = Validator.normalizeIdCard(normalizeIdCard);
                            String normalizePhone = Validator.normalizePhone(phoneNumber);
                            // This editor gathers the flag, name and phone but is applied only
                            // after the ID has been encrypted, so an exception in the cipher steps
                            // leaves these keys unsaved.
                            SharedPreferences.Editor putBoolean = authFlowActivity2.getSharedPreferences("lanrodor_identity", 0).edit().putBoolean("rn_registered", true).putString("rn_name", obj3).putString("rn_phone", normalizePhone);
                            // The key from getIdentityKey is used when it is non-null, and
                            // getOrCreateLocalKey is used otherwise. str2 records which one was
                            // used, for rn_sec_level.
                            SecretKey identityKey = CallHelper.getIdentityKey(true);
                            String str2 = identityKey != null ? "keystore" : "local";
                            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
                            // Mode 1 is Cipher.ENCRYPT_MODE. No IV is passed, so the provider
                            // makes a fresh one on init, and getIV then returns it for storage
                            // beside the ciphertext.
                            instance.init(1, identityKey != null ? identityKey : CallHelper.getOrCreateLocalKey(authFlowActivity2));
                            byte[] iv = instance.getIV();
                            byte[] bytes = normalizeIdCard3.getBytes(Charsets.UTF_8);
                            byte[] doFinal = instance.doFinal(bytes);
                            // Stored value is IV followed by the ciphertext
                            byte[] bArr = new byte[iv.length + doFinal.length];
                            System.arraycopy(iv, 0, bArr, 0, iv.length);
                            System.arraycopy(doFinal, 0, bArr, iv.length, doFinal.length);
                            // rn_sec_level goes through its own editor, applied before the main
                            // one. Both write the same lanrodor_identity file in mode 0
                            // (MODE_PRIVATE).
                            authFlowActivity2.getSharedPreferences("lanrodor_identity", 0).edit().putString("rn_sec_level", str2).apply();
                            // Flag 2 is Base64.NO_WRAP, so the encoded value is one line with no
                            // newlines.
                            String encodeToString = Base64.encodeToString(bArr, 2);
                            // Only the masked form of the ID is stored as readable text. rn_reg_at
                            // and rn_login_at come from separate currentTimeMillis calls, so they
                            // can differ slightly.
                            putBoolean.putString("rn_id_enc", encodeToString).putString("rn_id_mask", Validator.maskIdCard(normalizeIdCard3)).putLong("rn_reg_at", System.currentTimeMillis()).putLong("rn_login_at", System.currentTimeMillis()).apply();
                            // The log line shows only masked name, phone and ID.
                            Log.i("LanrodorIdentity", "实名注册完成：姓名=" + Validator.maskName(obj3) + " 手机=" + Validator.maskPhone(normalizePhone) + " 身份证=" + Validator.maskIdCard(normalizeIdCard3) + " 加密=" + CallHelper.getSecurityLevelLabel(authFlowActivity2));
                            // CallHelper also receives the same trimmed name and the normalized
                            // ID; how it stores them is decided there.
                            CallHelper.saveRealName(authFlowActivity2, obj);
                            CallHelper.saveIdNo(authFlowActivity2, normalizeIdCard);
                            try {
                                ReportClient.reportEvent(authFlowActivity2, "register", "realname");
                            } catch (Throwable th) {
                                // reporting is best-effort
                            }
                            // Only after every check, the save and the report does the flow move
                            // to the perm step.
                            authFlowActivity2.showStep("perm");
                            return;
                        }
                        case "perm":
                            // Permission states are refreshed before onboarding finishes with
                            // true. The otp step passes false when it is not a registration.
                            authFlowActivity2.refreshPermissionStates();
                            authFlowActivity2.finishOnboarding(true);
                            return;
                        case "otp": {
                            // Joins the text of the OTP boxes in order, with no separator, prefix
                            // or suffix, and no limit (-1).
                            String joinToString = CollectionsKt.joinToString(authFlowActivity2.otpBoxes, "", "", "", -1, "...", box -> box.getText().toString());
                            // The checks run in order: fewer than 6 characters, no code requested
                            // yet (empty testCode), more than 300000 ms (5 minutes) since
                            // otpSentAt, then a mismatch. Passing all of them sends a registration
                            // to realname and otherwise finishes onboarding.
                            if (joinToString.length() < 6) {
                                authFlowActivity2.showToast("请输入 6 位验证码");
                                return;
                            } else if (authFlowActivity2.testCode.length() == 0) {
                                authFlowActivity2.showToast("请先点「重新发送」获取验证码");
                                return;
                            } else if (System.currentTimeMillis() - authFlowActivity2.otpSentAt > 300000) {
                                authFlowActivity2.showToast("验证码已过期，请重新获取");
                                return;
                            } else if (!joinToString.equals(authFlowActivity2.testCode)) {
                                authFlowActivity2.showToast("验证码不正确");
                                return;
                            } else if (authFlowActivity2.isRegisterFlow) {
                                authFlowActivity2.showStep("realname");
                                return;
                            } else {
                                authFlowActivity2.finishOnboarding(false);
                                return;
                            }
                        }
                        case "phone": {
                            EditText editText = authFlowActivity2.phoneInput;
                            Editable phoneText = editText != null ? editText.getText() : null;
                            String normalizePhone2 = Validator.normalizePhone(phoneText != null ? phoneText.toString() : null);
                            // validatePhone returns an error message, or null when the number is
                            // acceptable.
                            String validatePhone = Validator.validatePhone(normalizePhone2);
                            if (validatePhone != null) {
                                authFlowActivity2.showToast(validatePhone);
                                return;
                            } else if (!authFlowActivity2.pendingFlag) {
                                authFlowActivity2.showToast("请先阅读并勾选《用户协议》与《隐私政策》");
                                return;
                            } else {
                                // In sign-in, the number must equal the rn_phone saved at
                                // registration. A null stored value is compared as "".
                                if (!authFlowActivity2.isRegisterFlow) {
                                    String string = authFlowActivity2.getSharedPreferences("lanrodor_identity", 0).getString("rn_phone", "");
                                    if (!normalizePhone2.equals(string != null ? string : "")) {
                                        authFlowActivity2.showToast("这个手机号与本机实名信息不一致");
                                        return;
                                    }
                                }
                                // The number is saved under user_number before the code is
                                // requested. If requestOtp(false) returns false, the phone step
                                // stays on screen.
                                authFlowActivity2.getSharedPreferences("lanrodor", 0).edit().putString("user_number", normalizePhone2).apply();
                                if (authFlowActivity2.requestOtp(false)) {
                                    authFlowActivity2.showStep("otp");
                                    return;
                                }
                                return;
                            }
                        }
                        case "done":
                            // Finishing after starting MainActivity removes this screen, so Back
                            // does not return to the flow.
                            Intent intent = new Intent(authFlowActivity2, MainActivity.class);
                            authFlowActivity2.startActivity(intent);
                            authFlowActivity2.finish();
                            return;
                        default:
                            return;
                    }
                case 2:
                    AuthFlowActivity authFlowActivity3 = this.activity;
                    // Flips pendingFlag, then restyles the first child of agreeRow: a green
                    // background when ticked, and a card2 background with the line color when not.
                    // If that child is not a TextView, only the flag changes.
                    boolean z = !authFlowActivity3.pendingFlag;
                    authFlowActivity3.pendingFlag = z;
                    ViewGroup viewGroup = authFlowActivity3.agreeRow;
                    View childAt = viewGroup != null ? viewGroup.getChildAt(0) : null;
                    TextView textView = childAt instanceof TextView ? (TextView) childAt : null;
                    if (textView != null) {
                        // The last argument is the default-argument mask of the Kotlin helper
                        if (z) {
                            textView.setTextColor(Color.parseColor("#08160F"));
                            Palette theme = authFlowActivity3.theme;
                            textView.setBackground(ThemePalettes.roundedBackgroundOptional(theme.green, 6.0f, authFlowActivity3, null, 24));
                            return;
                        }
                        textView.setTextColor(0);
                        Palette theme2 = authFlowActivity3.theme;
                        Integer num = theme2.line;
                        textView.setBackground(ThemePalettes.roundedBackgroundOptional(theme2.card2, 6.0f, authFlowActivity3, num, 16));
                        return;
                    }
                    return;
                case 3:
                    AuthFlowActivity authFlowActivity4 = this.activity;
                    // Only a device that is already registered gets the confirmation dialog. The
                    // positive button is handled by DialogConfirmListener with 0, and the negative
                    // button just closes the dialog.
                    if (!CallHelper.isIdentityRegistered(authFlowActivity4)) {
                        authFlowActivity4.showToast("本机还未实名");
                        return;
                    } else {
                        new AlertDialog.Builder(authFlowActivity4).setTitle("注销实名？").setMessage("将清除本机保存的姓名、手机号、身份证密文与登录状态，且不可恢复。").setPositiveButton("确认注销", new DialogConfirmListener(authFlowActivity4, 0)).setNegativeButton("取消", null).show();
                        return;
                    }
                case 4:
                    AuthFlowActivity authFlowActivity5 = this.activity;
                    // true marks the request as a resend. Unlike in the phone step, the result is
                    // ignored here.
                    authFlowActivity5.requestOtp(true);
                    return;
                default:
                    // Reached for any action outside 0..4.
                    AuthFlowActivity authFlowActivity6 = this.activity;
                    authFlowActivity6.showToast("语音验证码需短信网关，内测版暂未开放");
                    return;
            }
        } catch (Throwable thrown) {
            // Any throwable, including checked ones from the Cipher calls, leaves onClick
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from Cipher) without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T a no-op at runtime, so the same object is thrown. The
        // RuntimeException return type is never produced and only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
