/*
 * Labels a number for display. classifyNumber returns a (category, carrier) pair based on the
 * number's shape and prefixes, and lookupLocation resolves a region from tables in RegionLoader.
 * countRecentCalls counts how often the same number called within the last day. Each method cleans
 * its input itself, and countRecentCalls uses CallRules.normalizeNumber so its matches use the
 * same keys CallRules compares. The carrier prefix lists are consulted only for 11-digit numbers
 * starting with 1.
 */
package app.callguard;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

// ==========================================
// 来电分类、归属地、频繁来电统计
// ==========================================
public final class NumberClassifier {

    // ==========================================
    // 号码功能分类
    // ==========================================
    public static final List chinaMobilePrefixes = CollectionsKt.listOf(new String[]{
            "134", "135", "136", "137", "138", "139",
            "147", "150", "151", "152", "157", "158", "159",
            "178", "182", "183", "184", "187", "188",
            "198"});

    /**
     * Checked after the first list, so a prefix present in two lists takes the earlier list's
     * label.
     */
    public static final List chinaUnicomPrefixes = CollectionsKt.listOf(new String[]{
            "130", "131", "132", "145", "155", "156", "166",
            "175", "176", "185", "186"});

    public static final List chinaTelecomPrefixes = CollectionsKt.listOf(new String[]{
            "133", "149", "153", "173", "177", "180", "181", "189",
            "199"});

    public static final List virtualOperatorPrefixes = CollectionsKt.listOf(new String[]{
            "162", "165", "167", "170", "171"});

    public static final HashMap cache = new HashMap<>();

    /**
     * Checks run in a fixed order and the first match wins, so 400/800 and 95/96 numbers are
     * labelled before the length rules. E.g. "+86 138-0000-0000" is not foreign because it starts
     * with +86, and its local form "13800000000" has 11 digits starting with 1, so it becomes a
     * mobile with the carrier found by "138". "010-12345678" is a fixed line and "12345" a short
     * service number.
     */
    public static Pair classifyNumber(String number) {
        // Step 1: 标准化（去所有空格/横线，保留首个 +）
        String cleaned = StringsKt.replace(
                StringsKt.replace(number != null ? number : "", " ", "", false), "-", "", false);
        String digits = StringsKt.trim(cleaned).toString();
        if (StringsKt.isBlank(digits)) return new Pair("未知", "");

        // Step 2: 剥离 +（国际号码包含 +，剥离后检测是否国内号码）
        String digitsPlus = StringsKt.removePrefix(digits, "+");
        if (StringsKt.isBlank(digitsPlus)) return new Pair("未知", "");

        // Step 3: 国际号码（+ 开头但非 +86）
        if (StringsKt.startsWith(digits, "+", false) && !StringsKt.startsWith(digits, "+86", false)) {
            // Only a leading + marks a call as foreign; a value such as "0044…" without + is
            // judged by the domestic rules below.
            return new Pair("境外来电", "");
        }

        // Step 4: 去掉 86 前缀，还原本地格式
        String local = digitsPlus;
        // Removes a leading 86 whether or not a + was present, so "8613800000000" also becomes 11
        // digits.
        local = StringsKt.removePrefix(local, "86");
        if (StringsKt.startsWith(local, "400", false) || StringsKt.startsWith(local, "800", false)) {
            return new Pair("企业客服", "");
        }
        int localLen = local.length();
        // Applies to local lengths 5 to 8 only; a longer 95 or 96 number falls through to the
        // later rules.
        if ((StringsKt.startsWith(local, "95", false) || StringsKt.startsWith(local, "96", false))
                && localLen >= 5 && localLen < 9) {
            return new Pair("企业服务号", "");
        }

        // Step 5: 手机号（本地 11 位，1 开头）—— 按前 3 位匹配运营商
        if (local.length() == 11 && StringsKt.startsWith(local, "1", false)) {
            String prefix3 = StringsKt.take(local, 3);
            String result = "";
            if (chinaMobilePrefixes.contains(prefix3)) {
                result = "中国移动";
            } else if (chinaUnicomPrefixes.contains(prefix3)) {
                result = "中国联通";
            } else if (chinaTelecomPrefixes.contains(prefix3)) {
                result = "中国电信";
            } else if (virtualOperatorPrefixes.contains(prefix3)) {
                result = "虚拟运营商";
            } else {
                result = "";
            }
            // Every 11-digit number starting with 1 returns here; an unknown prefix gives an empty
            // carrier rather than falling through.
            return new Pair("手机", result);
        }

        // Step 6: 固话（本地 9-12 位，0 开头）
        if (StringsKt.startsWith(local, "0", false) && (local.length() >= 9 && local.length() < 13)) {
            // Needs a leading 0 and a length of 9 to 12; shorter values starting with 0 reach the
            // short-number rule.
            return new Pair("固定电话", "");
        }

        // Step 7: 服务短号（不超过 6 位）
        if (local.length() <= 6) {
            // Any remaining local value of at most 6 characters lands here, including non-digit
            // text left after stripping.
            return new Pair("服务短号", "");
        }

        // Values of 7 or more characters that match none of the rules above, e.g. 7 to 8 digits
        // without a leading 0, end here.
        return new Pair("未知", "");
    }

    // ==========================================
    // 来电频次统计
    // ==========================================
    public static int countRecentCalls(Context context, String number) {
        HashSet fastHashSet = CallRules.contactNumbers;

        String target = CallRules.normalizeNumber(number);
        // Blank numbers count as 0 without reading the log.
        if (StringsKt.isBlank(target)) return 0;

        try {
            long now = System.currentTimeMillis();
            // Any exception while loading or scanning the log is caught below and reported as 0,
            // so callers never see a failure.
            List log = CallHelper.loadKnockLog(context);
            int count = 0;

            for (Object obj : log) {
                LogItem item = (LogItem) obj;
                String itemNum = CallRules.normalizeNumber(item.number);

                if (!itemNum.equals(target)) continue;
                // 只数来电：本 App 发出的问询短信与对方回复（通道 SMS*）不算
                if (StringsKt.startsWith(item.channel, "SMS", false)) continue;

                // 只统计 24 小时内的来电
                if (now - item.timestamp <= 24L * 60 * 60 * 1000) {
                    // The window is 24 × 60 × 60 × 1000 = 86,400,000 ms; an entry timestamped
                    // after now also passes, since the difference is negative.
                    count += 1;
                    // count turns negative only after Integer.MAX_VALUE matches, and that case
                    // throws instead of returning a negative count.
                    if (count < 0) CollectionsKt.throwCountOverflow(); // 计数溢出
                }
            }
            return count;
        } catch (Throwable e) {
            HashUtil.logWarning("统计来电次数失败（按 0 处理）: ", e.getMessage(), "LanrodorProfile");
            return 0;
        }
    }

    // ==========================================
    // 号码归属地查询
    // ==========================================
    public static String lookupLocation(String number) {
        // Returns "" until RegionLoader reports its tables as loaded.
        if (!RegionLoader.loaded) return "";
        String source = number != null ? number : "";
        StringBuilder builder = new StringBuilder();
        // Keeps digits only, so +, spaces and dashes are dropped before the prefix checks.
        for (int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            if (Character.isDigit(ch)) {
                builder.append(ch);
            }
        }
        String digits = builder.toString();
        // 0086 is stripped at any length; 86 is stripped only when the digits number 13, leaving
        // 11.
        if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        if (StringsKt.isBlank(digits)) return "";

        if (digits.length() == 11 && StringsKt.startsWith(digits, "1", false)) {
            // 按号段前 7 位二分查找
            String segStr = digits.substring(0, 7);
            // The first 7 digits form the lookup key, e.g. "13800000000" gives 1380000.
            Integer segNum = StringsKt.toIntOrNull(segStr);
            if (segNum != null) {
                int key = segNum;
                int lo = 0, hi = RegionLoader.segmentStarts.length - 1;
                String region = "";
                // Binary search for an exact match in segmentStarts, which must be sorted
                // ascending; (lo + hi) >>> 1 cannot overflow. A key that falls between entries
                // matches nothing and leaves region empty.
                while (lo <= hi) {
                    int mid = (lo + hi) >>> 1;
                    int mv = RegionLoader.segmentStarts[mid];
                    if (mv < key) lo = mid + 1;
                    else if (mv > key) hi = mid - 1;
                    else {
                        // Masked to 0..65535 so a negative stored value becomes an unsigned index;
                        // an index beyond cityNames leaves region empty.
                        int code = RegionLoader.segmentCodes[mid] & 0xFFFF;
                        if (code >= 0 && code < RegionLoader.cityNames.length)
                            region = RegionLoader.cityNames[code];
                        break;
                    }
                }
                // Returns formatRegion of the matched name, or of "" when no segment matched.
                return RegionLoader.formatRegion(region);
            }
        }
        if (StringsKt.startsWith(digits, "0", false) && digits.length() >= 9) {
            String ac;
            // The listed 0x0 prefixes take a 3-digit area code and all others 4 digits; e.g.
            // "02112345678" gives "021" and key 21, because the leading 0 is lost in the int
            // conversion.
            if (StringsKt.startsWith(digits, "010", false) || StringsKt.startsWith(digits, "020", false) ||
                    StringsKt.startsWith(digits, "021", false) || StringsKt.startsWith(digits, "022", false) ||
                    StringsKt.startsWith(digits, "023", false) || StringsKt.startsWith(digits, "024", false) ||
                    StringsKt.startsWith(digits, "025", false) || StringsKt.startsWith(digits, "027", false) ||
                    StringsKt.startsWith(digits, "028", false) || StringsKt.startsWith(digits, "029", false)) {
                ac = digits.substring(0, 3);
            } else {
                ac = digits.substring(0, 4);
            }
            Integer accNum = StringsKt.toIntOrNull(ac);
            if (accNum != null) {
                // areaNames is looked up with the Integer key; a missing code is formatted as "".
                String raw = (String) RegionLoader.areaNames.get(accNum);
                return RegionLoader.formatRegion(raw != null ? raw : "");
            }
        }
        return "";
    }
}
