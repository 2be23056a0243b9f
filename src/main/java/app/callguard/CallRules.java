/*
 * Decides how an incoming call is routed and keeps the user's blacklist in SharedPreferences.
 * classifyIncomingCall first settles whether the caller counts as a contact. It uses the cached
 * set, a live lookup limited by a timeout, or a default that lets the call ring. It then applies a
 * fixed priority: listed short numbers, blacklist, configured or contact, suspicious prefix,
 * repeat-call threshold, then apiStatus, and logs a trace before returning the Decision.
 * normalizeNumber supplies the key for every comparison, blacklist entries are stored in that
 * form, and each blacklist write reads the list back to check the result.
 */
package app.callguard;

import java.util.ArrayList;
import java.util.Collection;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import android.content.Context;

import java.util.Set;

/** 通话判定规则 + 黑名单持久化与校验。 */
public final class CallRules {

    /**
     * Compared against normalizeNumber output, so a caller written with spaces, dashes or a
     * +86/0086 prefix still matches; e.g. "+86 110" normalizes to "110".
     */
    public static final Set emergencyNumbers;
    /**
     * Matched by hasSuspiciousPrefix against the raw number with only spaces removed, not the
     * normalized one, so a leading + or 00 is still there to compare.
     */
    public static final java.util.List suspiciousPrefixes;

    static {
        emergencyNumbers = CallHelper.setOf(new String[]{
                "110", "119", "120", "122", "96110",
                "12381", "12345"});

        suspiciousPrefixes = CollectionsKt.listOf(new String[]{
                "+110", "+119", "+120", "+122", "00110", "00119", "00120", "+86110"});
    }

    // ==========================================
    // 通讯录号码缓存（后台加载）
    // ==========================================
    public static volatile java.util.HashSet contactNumbers;
    /**
     * Set before the loader thread starts, so calls that arrive in the meantime do not start a
     * second loader; both fields are volatile because they are shared between the calling thread
     * and the threads started here.
     */
    public static volatile boolean contactLoading;

    /**
     * 来电判定：根据白名单、通讯录、黑名单、来电次数与云端状态决定放行、拒接或静默。
     */
    public static Decision classifyIncomingCall(
            Context context,
            String callerNumber,
            boolean isCalledNumberConfigured,
            boolean isTrustedByAiScreener,
            String apiStatus,
            boolean isBlacklisted,
            int recentFrequencyTier, // 此前的来电次数
            int userPreferredAutoRejectTier // 来电次数阈值（2~4 时生效）
    ) {
        // 1. 检测主叫号码是否位于通讯录内
        boolean isCallerInContacts = false;
        // Contacts are consulted only when the callee is not configured and the screener has not
        // vouched for the caller; otherwise isCallerInContacts stays false, so a caller the
        // screener trusts but who is not configured falls through to the stranger branches.
        boolean needLocalLock = !isTrustedByAiScreener && !isCalledNumberConfigured;
        if (needLocalLock) {
            // A missing or blank number is treated as a contact so the call rings instead of being
            // diverted.
            if (callerNumber == null || StringsKt.isBlank(callerNumber)) {
                // 号码为空 → 按放行处理（不确定不代接）
                isCallerInContacts = true;
                android.util.Log.w("LanrodorRule", "主叫号码为空 → 按放行处理（不确定不代接）");
            } else {
                String normalized = normalizeNumber(callerNumber);
                // 优先用预加载缓存；缓存没好就现场查一次（带超时）
                java.util.HashSet cache = contactNumbers;
                if (cache != null) {
                    // A non-null cache is authoritative: a miss means not a contact, and no live
                    // lookup is made.
                    isCallerInContacts = cache.contains(normalized);
                } else {
                    // 后台预热缓存，供下一通电话使用
                    loadContactsAsync(context);
                    // 当前电话：现场查（带超时），超时则放行响铃（绝不代接家人）
                    final String num = normalized;
                    final java.util.concurrent.CountDownLatch latch =
                            new java.util.concurrent.CountDownLatch(1);
                    final Ref.BooleanRef found = new Ref.BooleanRef();
                    // Starts as true so the caller still counts as a contact unless ApiTask sets
                    // it otherwise before the latch opens.
                    found.element = true; // 默认放行（不确定不代接）
                    Thread thread = new Thread(new ApiTask(context, num, latch, found, 2));
                    // Daemon so a lookup still running after the timeout does not keep the JVM
                    // from exiting.
                    thread.setDaemon(true);
                    thread.start();
                    boolean ok = false;
                    // Waits at most 900 ms; await returns false on timeout, and an interrupt also
                    // leaves ok false, so both cases take the ring-through branch below.
                    try { ok = latch.await(900, java.util.concurrent.TimeUnit.MILLISECONDS); }
                    catch (InterruptedException ignored) {}
                    if (ok) isCallerInContacts = found.element;
                    else {
                        isCallerInContacts = true;
                        android.util.Log.w("LanrodorRule",
                                "通讯录判定超时 → 放行响铃（绝不代接家人）number=" + num);
                    }
                }
            }
        } else {
            isCallerInContacts = false;
        }

        // 2. 路由判定
        Decision decision;
        // Normalized here as well because this path also runs when no contact check happened
        // above.
        String normalizedDialer = normalizeNumber(callerNumber);

        // Listed short numbers are checked before the blacklist, so a blacklisted listed number
        // still rings. E.g. "+86110" normalizes to "110" and also starts with "+86110", giving
        // HIGH_RISK rather than EMERGENCY.
        if (emergencyNumbers.contains(normalizedDialer)) {
            // 官方急救/服务短号：一律放行，带可疑前缀时加高危提示
            if (hasSuspiciousPrefix(callerNumber)) {
                decision = new Decision(CallChannel.HIGH_RISK, true, false, false,
                        "短号带可疑前缀：放行 + 高危提示（不拦截）");
            } else {
                decision = new Decision(CallChannel.EMERGENCY, true, false, false,
                        "官方短号：一律放行，不转接");
            }
        } else if (isBlacklisted) {
            // 黑名单：直接拒接
            decision = new Decision(CallChannel.BLOCK, false, false, true,
                    "黑名单号码：直接拒接（用户已拉黑，不响铃不代接）");
        } else if (isCalledNumberConfigured || isCallerInContacts) {
            // 白名单/通讯录成员：正常响铃
            decision = new Decision(CallChannel.DIRECT, true, false, false,
                    "白名单/通讯录成员：正常响铃（不经云端、0 资费）");
        } else {
            // 陌生号码
            if (hasSuspiciousPrefix(callerNumber)) {
                // Reached by prefixed numbers whose normalized form is not a listed short number,
                // e.g. "+110" stays "+110" after normalizing, so it lands here and rings with a
                // warning.
                decision = new Decision(CallChannel.HIGH_RISK, true, false, false,
                        "高危前缀：疑似改号伪造，放行并红色提示");
            } else {
                // 来电次数达到阈值：放行响铃，由机主决定
                if (userPreferredAutoRejectTier >= 2 && userPreferredAutoRejectTier <= 4
                        && (recentFrequencyTier + 1) >= userPreferredAutoRejectTier) {
                    // The threshold applies only for values 2 to 4, and this call counts as
                    // recentFrequencyTier + 1. E.g. threshold 3 with 2 earlier calls gives 3 ≥ 3 →
                    // URGENT; a threshold of 1 or 5 never triggers.
                    decision = new Decision(CallChannel.URGENT, true, false, false,
                            "陌生号第 " + (recentFrequencyTier + 1) + " 次来电（阈值 " + userPreferredAutoRejectTier + " 次）：放行响铃，由机主决定");
                } else {
                    // fallback=响铃 / v1=拒接 / 其他=静默
                    String normStatus = apiStatus;
                    // Any status other than "fallback" or "v1" takes the silent branch.
                    if (normStatus.equals("fallback")) {
                        decision = new Decision(CallChannel.KNOCK, true, false, false,
                                "云端不可用（fallback）：陌生来电也响铃，只做本地打标");
                    } else if (normStatus.equals("v1")) {
                        decision = new Decision(CallChannel.KNOCK, false, false, true,
                                "陌生号码：拒接（触发遇忙转移，极速模式）");
                    } else {
                        decision = new Decision(CallChannel.KNOCK, false, true, false,
                                "陌生号码：静默（保留网络振铃，触发无应答转移，保底模式）");
                    }
                }
            }
        }

        // Trace logging is wrapped so a failure there cannot change or lose the decision; a cache
        // size of -1 in the trace means the contact cache was not yet present.
        try {
            final java.util.HashSet cacheForLog = contactNumbers;
            SmsGreetingHelper.instance.logCallTrace(context, callerNumber, decision.channel.name(),
                    decision.reason, isCalledNumberConfigured, isCallerInContacts, isTrustedByAiScreener,
                    apiStatus, cacheForLog != null ? cacheForLog.size() : -1);
        } catch (Throwable ignored) {}

        return decision;
    }

    /**
     * Only spaces are stripped and dashes stay, so "+1-10" does not match "+110". Returns true on
     * the first list entry the cleaned number starts with; null is treated as empty and never
     * matches.
     */
    public static boolean hasSuspiciousPrefix(String number) {
        String cleaned = StringsKt.replace(number != null ? number : "", " ", "", false);
        java.util.List list = suspiciousPrefixes;
        if (list instanceof java.util.Collection && list.isEmpty()) return false;
        for (Object item : list) {
            String p = (String) item;
            if (StringsKt.startsWith(cleaned, p, false)) return true;
        }
        return false;
    }

    /**
     * Produces the key used for short numbers, contacts, the blacklist and call counts. E.g. "+86
     * 138-0000-0000" → "+8613800000000" → "13800000000", and "8613800000000" (13 chars, third char
     * '1') → "13800000000". Null yields "", and a + on other country codes is kept.
     */
    public static String normalizeNumber(String number) {
        String base = StringsKt.trim(
                StringsKt.replace(StringsKt.replace(number != null ? number : "", " ", "", false), "-", "", false)).toString(); // 1. 去掉所有空格和横杠
        base = StringsKt.removePrefix(base, "+86"); // 2. 去掉首端的 +86
        base = StringsKt.removePrefix(base, "0086"); // 3. 去掉首端的 0086
        // 4. 以 86 开头的 13 位手机号，去掉 86 得到 11 位
        if (base.length() == 13 && StringsKt.startsWith(base, "86", false) && base.charAt(2) == '1') {
            base = base.substring(2);
        }
        return base;
    }

    public static void loadContactsAsync(Context context) {
        // Returns at once if a load has been started or the cache already exists, so repeated
        // calls start at most one loader while contactLoading stays set.
        if (contactLoading || contactNumbers != null) {
            return;
        }
        contactLoading = true;
        Thread thread = new Thread(new BackgroundTask(context, 2));
        thread.setDaemon(true);
        thread.start();
    }

    public static boolean isBlacklisted(Context context, String number) {
        String normalized = normalizeNumber(number);
        // Blank input returns false before any storage read. The normalized number is compared
        // with each stored first field exactly as stored; addToBlacklist writes entries
        // normalized, and loadBlacklist drops invalid ones.
        if (StringsKt.isBlank(normalized)) return false;

        java.util.ArrayList list = loadBlacklist(context);
        if (list.isEmpty()) return false;

        for (Object entry : list) {
            Pair pair = (Pair) entry;
            Object blNorm = pair.getFirst();
            if (Intrinsics.areEqual(blNorm, normalized)) {
                return true;
            }
        }
        return false;
    }

    // ==========================================
    // 拉黑：号码合法才写入，写入后回读校验
    // ==========================================
    public static boolean addToBlacklist(Context context, String number, String note) {
        String normalized = normalizeNumber(number);
        // Rejects a number whose normalized form has fewer than 3 or more than 20 digits,
        // returning false without touching storage.
        if (!isValidNumber(normalized)) {
            android.util.Log.w("LanrodorRule", "拉黑失败：号码非法 [" + number + "]");
            return false;
        }

        java.util.ArrayList list = loadBlacklist(context);
        list = (ArrayList) CollectionsKt.toMutableList((Collection) list);

        // 防止重复添加同一个号码
        boolean exists = false;
        for (Object entry : list) {
            if (Intrinsics.areEqual(((Pair) entry).getFirst(), normalized)) {
                exists = true;
                break;
            }
        }
        // A duplicate keeps its original note, but the list is still rewritten, which also drops
        // any invalid lines that loadBlacklist filtered out.
        if (!exists) {
            list.add(new Pair(normalized, note));
        }

        // 持久化
        String encoded = CollectionsKt.joinToString(
                list, "\n", "", "", -1, "...", ReportFormatter.pairLine);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the read-back below sees the new value even before the disk write finishes.
        context.getSharedPreferences("lanrodor", Context.MODE_PRIVATE)
                .edit().putString("blacklist", encoded).apply();

        // 写后回读校验
        java.util.ArrayList after = loadBlacklist(context);
        boolean verified = false;
        for (Object ob : after) {
            if (Intrinsics.areEqual(((Pair) ob).getFirst(), normalized)) {
                verified = true;
                break;
            }
        }
        android.util.Log.i("LanrodorRule", "拉黑 " + normalized + "（备注=" + note
                + "）→ 回读校验=" + (verified ? "通过" : "失败")
                + " 当前共 " + loadBlacklist(context).size() + " 条");
        // True whenever the normalized number is present after the write, including when it was
        // already there.
        return verified;
    }

    // ==========================================
    // 移出黑名单，写入后回读校验
    // ==========================================
    public static void removeFromBlacklist(Context context, String number) {
        // No validity check here: the number is normalized and any stored entry that matches it
        // exactly is removed; an absent number rewrites the list unchanged, apart from invalid
        // lines already dropped on load.
        String normalized = normalizeNumber(number);
        java.util.ArrayList list = loadBlacklist(context);
        java.util.ArrayList filtered = new java.util.ArrayList();
        for (Object entry : list) {
            if (!Intrinsics.areEqual(((Pair) entry).getFirst(), normalized)) {
                filtered.add(entry);
            }
        }

        // 持久化
        String encoded = CollectionsKt.joinToString(
                filtered, "\n", "", "", -1, "...", ReportFormatter.pairRow);
        context.getSharedPreferences("lanrodor", Context.MODE_PRIVATE)
                .edit().putString("blacklist", encoded).apply();

        // 写后回读校验
        java.util.ArrayList after = loadBlacklist(context);
        boolean stillExists = false;
        for (Object ob : after) {
            if (Intrinsics.areEqual(((Pair) ob).getFirst(), normalized)) {
                stillExists = true;
                break;
            }
        }
        // The read-back outcome is only logged; callers get no result.
        android.util.Log.i("LanrodorRule", "移出黑名单 " + normalized + " → 回读校验="
                + (stillExists ? "失败" : "通过"));
    }

    // ==========================================
    // 读取黑名单：每行一条，号码与备注以 \t 分隔
    // ==========================================
    public static java.util.ArrayList loadBlacklist(Context context) {
        String raw = context.getSharedPreferences("lanrodor", Context.MODE_PRIVATE)
                .getString("blacklist", "");
        // A missing key yields "", which splits to a single blank line and so gives an empty list.
        if (raw == null) raw = "";

        java.util.List lines = StringsKt.split(raw, new String[]{"\n"}, false, 0);
        java.util.ArrayList filteredLines = new java.util.ArrayList();
        for (Object line : lines) {
            if (!StringsKt.isBlank((String) line)) {
                filteredLines.add(line);
            }
        }

        java.util.ArrayList rawPairs = new java.util.ArrayList(
                CollectionsKt.collectionSizeOrDefault(filteredLines, 10));
        for (Object line : filteredLines) {
            java.util.List split = StringsKt.split((String) line, new String[]{"\t"}, false, 0);
            // split always returns at least one element, so index 0 is present; a line without a
            // tab gets an empty note, and text after a second tab is ignored.
            Object numberPart = split.get(0);
            String namePart = (String) CollectionsKt.getOrNull(split, 1);
            rawPairs.add(new Pair(
                    numberPart, namePart != null ? namePart : ""));
        }

        // 过滤掉非法号码
        java.util.ArrayList validList = new java.util.ArrayList();

        for (Object rp : rawPairs) {
            Pair rpPair = (Pair) rp;
            String blackNum = (String) rpPair.getFirst();
            // Stored numbers are checked but not renormalized, so an entry appears in the list
            // exactly as written.
            if (isValidNumber(blackNum)) {
                validList.add(rpPair);
            }
        }
        return validList;
    }

    public static boolean isValidNumber(String number) {
        String normalized = normalizeNumber(number);
        int digitCount = 0;
        for (int i = 0; i < normalized.length(); i++) {
            if (Character.isDigit(normalized.charAt(i))) {
                digitCount++;
            }
        }
        // Counts only the digits of the normalized form, so other characters are allowed; 3 to 20
        // digits pass. E.g. "110" passes, while "12" and a blank value fail.
        return digitCount >= 3 && digitCount < 21;
    }
}
