package app.callguard;

import com.lanrodor.app.SmsReceiver;
import java.util.Locale;
import kotlin.text.Regex;

/**
 * Input rules and masks of the real-name step: names, ID card numbers and phone numbers.
 * Masked values are what the log and the screens show.
 */
public final class Validator {
    /** A Chinese name of two or more characters; ethnic names may join their parts with "·". */
    public static final Regex namePattern = new Regex("^[\\u4e00-\\u9fa5]{2,}(·[\\u4e00-\\u9fa5]+)*$");
    public static final Regex englishNamePattern = new Regex("^[A-Za-z]+([ .'-][A-Za-z]+)*$");
    /** 17 digits, then a digit or X. */
    public static final Regex idCardPattern = new Regex("^[0-9]{17}[0-9X]$");
    /** Weights of the first 17 digits; the weighted sum mod 11 indexes "10X98765432". */
    public static final int[] idCardWeights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private Validator() {
    }

    /** Null gives ""; trimmed and upper-cased, so a trailing x compares as X. */
    public static String normalizeIdCard(String s) {
        return s == null ? "" : s.trim().toUpperCase(Locale.ROOT);
    }

    public static String normalizePhone(String s) {
        return SpamClassifier.normalizePhone(s);
    }

    /** null when the normalised number is a mainland mobile number, else the message to show. */
    public static String validatePhone(String normalized) {
        return normalized != null && normalized.matches("1[0-9]{10}") ? null : "请输入 11 位手机号";
    }

    /** The first 3 and last 4 characters stay, the rest become "*". */
    public static String maskIdCard(String id) {
        if (id == null || id.trim().isEmpty()) return "";
        if (id.length() <= 7) return id;
        return id.substring(0, 3) + "*".repeat(id.length() - 7) + id.substring(id.length() - 4);
    }

    /** The first character stays, the rest become "*". */
    public static String maskName(String name) {
        if (name == null || name.isEmpty()) return "";
        return name.substring(0, 1) + "*".repeat(name.length() - 1);
    }

    public static String maskPhone(String phone) {
        return SmsReceiver.maskPhoneNumber(phone != null ? phone : "");
    }
}
