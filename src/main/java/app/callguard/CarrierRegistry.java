/*
 * Groups carrier reference data with a phone-number normaliser. Three code sets tag each carrier
 * by the operator code strings that belong to it. Three prebuilt CarrierProfile constants give
 * each carrier's texts and hotline. normalizePhoneNumber turns free-form user input into a plain
 * digit string, or null when the input cannot be a phone number. It does this by validating the
 * characters, extracting the digits, checking the length and then removing a leading country
 * prefix.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Set;

public final class CarrierRegistry {
    public static final CarrierRegistry INSTANCE = new CarrierRegistry();
    /**
     * Each set holds the five-digit operator code strings for one carrier. No string appears in
     * more than one set.
     */
    public static final Set chinaMobileCodes = CallHelper.setOf(new String[]{"46000", "46002", "46004", "46007", "46008"});
    public static final Set chinaUnicomCodes = CallHelper.setOf(new String[]{"46001", "46006", "46009"});
    public static final Set chinaTelecomCodes = CallHelper.setOf(new String[]{"46003", "46005", "46011"});

    /**
     * Only this profile has a known forward target. The other two pass null and rely on the user
     * entering a number by hand.
     */
    public static final CarrierProfile chinaMobileProfile = new CarrierProfile(
            Carrier.CHINA_MOBILE,
            "\u4e2d\u56fd\u79fb\u52a8",
            "\u6765\u7535\u7ba1\u5bb6 / \u8bed\u97f3\u4fe1\u7bb1",
            "10086",
            "12599",
            "\u5148\u901a\u8fc7 10086 \u6216\u5b98\u65b9\u6e20\u9053\u5f00\u901a\u201c\u6765\u7535\u7ba1\u5bb6/\u8bed\u97f3\u4fe1\u7bb1\u201d\uff1bApp \u53ef\u4e00\u952e\u628a\u9047\u5fd9\u6765\u7535\u8f6c\u5230 12599\u3002"
    );

    public static final CarrierProfile chinaUnicomProfile = new CarrierProfile(
            Carrier.CHINA_UNICOM,
            "\u4e2d\u56fd\u8054\u901a",
            "\u6c83\u52a9\u7406-\u667a\u80fd\u5e94\u7b54",
            "10010",
            null,
            "\u5148\u901a\u8fc7\u4e2d\u56fd\u8054\u901a\u5b98\u65b9\u6e20\u9053\u5f00\u901a\u201c\u6c83\u52a9\u7406\u201d\uff1b\u53d6\u5f97\u672c\u5361\u4ee3\u63a5\u53f7\u540e\uff0c\u56de\u5230\u8fd9\u91cc\u624b\u52a8\u586b\u5199\uff0cApp \u518d\u6267\u884c\u9047\u5fd9\u547c\u8f6c\u3002"
    );

    public static final CarrierProfile chinaTelecomProfile = new CarrierProfile(
            Carrier.CHINA_TELECOM,
            "\u4e2d\u56fd\u7535\u4fe1",
            "\u5929\u7ffc\u901a\u4fe1\u52a9\u7406",
            "10000",
            null,
            "\u5148\u901a\u8fc7\u4e2d\u56fd\u7535\u4fe1\u5b98\u65b9\u6e20\u9053\u5f00\u901a\u201c\u5929\u7ffc\u901a\u4fe1\u52a9\u7406\u201d\uff1b\u53d6\u5f97\u672c\u5361\u4ee3\u63a5\u53f7\u540e\uff0c\u56de\u5230\u8fd9\u91cc\u624b\u52a8\u586b\u5199\uff0cApp \u518d\u6267\u884c\u9047\u5fd9\u547c\u8f6c\u3002"
    );

    public static String normalizePhoneNumber(String number) {
        // Trimming happens before anything else, so surrounding whitespace never makes input
        // invalid. A null argument becomes "" and is rejected as blank just below.
        String value = number == null ? null : StringsKt.trim(number).toString();
        if (value == null) {
            value = "";
        }

        if (StringsKt.isBlank(value)) {
            return null;
        }

        // The whole input is rejected, not filtered, if any character falls outside digits and the
        // separators + space - ( ). For example, "138abc0013" returns null.
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            boolean allowed = Character.isDigit(ch) || ch == '+' || ch == ' ' || ch == '-' || ch == '(' || ch == ')';
            if (!allowed) {
                return null;
            }
        }

        // Only digits survive, so "+86 (138) 0013-8000" yields "8613800138000" after this pass.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (Character.isDigit(ch)) {
                builder.append(ch);
            }
        }

        String digits = builder.toString();
        Intrinsics.checkNotNullExpressionValue(digits, "toString(...)");

        // Accepts 5 to 20 digits inclusive: "12345" passes, "1234" returns null, and so does a
        // 21-digit string.
        boolean validLength = 5 <= digits.length() && digits.length() < 21;
        if (!validLength) {
            return null;
        }

        // Strip the Chinese country code from numbers long enough to carry it
        if (StringsKt.startsWith(digits, "0086", false) && digits.length() >= 15) {
            // 15 or more digits means at least 11 remain, e.g. "0086" plus an 11-digit mobile
            // number. A shorter "0086" number keeps its prefix.
            digits = StringsKt.drop(digits, 4);
        } else if (StringsKt.startsWith(digits, "86", false) && digits.length() >= 13) {
            // Likewise "86" is dropped only when 11 or more digits remain, so "8613800138000"
            // becomes "13800138000".
            digits = StringsKt.drop(digits, 2);
        }

        return StringsKt.isBlank(digits) ? null : digits;
    }
}
