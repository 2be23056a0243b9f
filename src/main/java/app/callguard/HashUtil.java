/*
 * Static helpers for one multiply-add hash step, number wrapping between two strings, and warning
 * logs.
 */
package app.callguard;

import android.util.Log;

/**
 * 小工具：乘加 hash、数字拼接、警告日志。
 */
public abstract class HashUtil {
    public HashUtil() {}

    public static int mixStringHash(String str, int seed, int multiplier) {
        // Int arithmetic wraps on overflow; e.g. seed 0 and multiplier 31 give 31 *
        // str.hashCode().
        return multiplier * (str.hashCode() + seed);
    }

    public static int accumulateHash(int value, int seed, int multiplier) {
        // Integer.hashCode returns the value itself, so value 2, seed 1 and multiplier 31 give 93.
        return multiplier * (Integer.hashCode(value) + seed);
    }

    // ── 数字格式化 ────────────────────────────────────────────────────────

    public static String wrapNumber(int n, String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(n).append(suffix).toString();
    }

    public static void logWarning(String msg, String str, String tag) {
        String str2 = str;
        String msg2 = msg;
        String tag2 = tag;
        // The tag comes last among the parameters; msg is logged followed by str.
        Log.w(tag2, new StringBuilder(msg2).append(str2).toString());
    }
}
