/*
 * Stores SMS spam and review records in shared preferences as newline-joined lines, each a
 * pipe-separated SmsItem, plus a comma-separated whitelist of normalized numbers. Every mutator
 * reloads the full list with loadRecords, edits it in memory with new items at index 0, and
 * rewrites it with saveRecords, which trims to the key's cap. Nothing is cached, so each call sees
 * the latest stored string. markTrusted links the two stores by flagging a spam record and
 * whitelisting its sender.
 */
package app.callguard;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 短信拦截 / 复核记录存取。
 *   sms_review：判定为 REVIEW 的短信（最多 200 条）。
 *   sms_spam：拦截的垃圾短信（最多 500 条；含 FRAUD 类）。
 *   sms_white_list：短信专用白名单。
 */
public final class SmsRecords {
    public SmsRecords() {}

    /**
     * Allowed expiry day counts; -1 means the record never expires in purgeExpired.
     */
    public static final List EXPIRE_OPTIONS =
            CollectionsKt.listOf(new Integer[]{7, 15, 30, 90, -1});

    public static ArrayList loadRecords(Context c, String key) {
        SharedPreferences sp = c.getSharedPreferences("lanrodor", 0);
        // A missing key reads as empty, giving an empty list; blank lines are dropped before
        // parsing.
        String raw = sp.getString(key, "");
        String joined = raw != null ? raw : "";
        List lines = StringsKt.split(joined, new String[]{"\n"}, false, 0);
        ArrayList arrayList = new ArrayList();
        for (Object obj : lines) {
            if (!StringsKt.isBlank((String) obj)) arrayList.add(obj);
        }
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String s = (String) it.next();
            SmsItem smsItem = null;
            // Layout is boxTs|ts|cate|sender|reason|days|trusted|body; limit 8 keeps any extra
            // pipes inside the body. Lines with fewer than 6 parts are skipped, while e.g.
            // 1|2|SPAM|100|ad|30 parses with trusted false and an empty body.
            List parts = StringsKt.split(s, new String[]{"|"}, false, 8);
            int partsSz = parts.size();
            if (partsSz >= 6) {
                try {
                    // A non-numeric timestamp throws into the catch below, dropping only that
                    // line.
                    long boxTs = Long.parseLong((String) parts.get(0));
                    long ts = Long.parseLong((String) parts.get(1));
                    String cate = (String) CollectionsKt.getOrNull(parts, 2);
                    if (cate == null) {
                        cate = "SPAM";
                    }
                    String sender = (String) CollectionsKt.getOrNull(parts, 3);
                    if (sender == null) {
                        sender = "";
                    }
                    String reason = (String) CollectionsKt.getOrNull(parts, 4);
                    if (reason == null) {
                        reason = "";
                    }
                    String daysText = (String) CollectionsKt.getOrNull(parts, 5);
                    Integer parsedDays;
                    int expireDays;
                    // A non-numeric or missing day count becomes 30.
                    if (daysText != null && (parsedDays = StringsKt.toIntOrNull(daysText)) != null) {
                        expireDays = parsedDays;
                    } else {
                        expireDays = 30;
                    }
                    String trustedText = (String) CollectionsKt.getOrNull(parts, 6);
                    if (trustedText == null) {
                        trustedText = "0";
                    }
                    // Only the exact text 1 sets the flag.
                    boolean trusted = trustedText.equals("1");
                    String body = (String) CollectionsKt.getOrNull(parts, 7);
                    if (body == null) {
                        body = "";
                    }
                    // Literal backslash-n pairs in the body become real newlines.
                    smsItem = new SmsItem(boxTs, ts, cate, sender, reason, expireDays, trusted,
                            StringsKt.replace(body, "\\n", "\n", false));
                } catch (Exception e) {
                    // 格式不对的行直接跳过
                }
            }
            if (smsItem != null) {
                arrayList2.add(smsItem);
            }
        }
        return (ArrayList) CollectionsKt.toMutableList((Collection) arrayList2);
    }

    public static void saveRecords(Context c, String key, ArrayList list, int maxKeep) {
        // Keeps the first maxKeep items; since inserts go to index 0, the oldest fall off the end,
        // e.g. 501 spam records save as the newest 500.
        List sub = list.size() > maxKeep ? list.subList(0, maxKeep) : list;
        c.getSharedPreferences("lanrodor", 0).edit()
                .putString(
                        key,
                        CollectionsKt.joinToString
                                (sub, "\n", "", "", -1, "...", ReportFormatter.csvLine))
                .apply();
    }

    public static int getExpireDays(Context c) {
        // Values not in EXPIRE_OPTIONS, e.g. a stored 10, fall back to 30.
        int days = c.getSharedPreferences("lanrodor", 0).getInt("sms_expire_days", 30);
        Integer valueOf = Integer.valueOf(days);
        List list = EXPIRE_OPTIONS;
        return list.contains(valueOf) ? days : 30;
    }

    public static void addSpam(Context c, Verdict v, String sender, String content, long ts) {
        ArrayList records = loadRecords(c, "sms_spam");
        long ms = System.currentTimeMillis();
        // 诈骗类（FRAUD）单独打标签，其余记为 SPAM
        String tag = v.category == VerdictCategory.FRAUD ? "FRAUD" : "SPAM";
        // Expiry is captured when the record is added, so changing the setting later leaves
        // existing records as they were.
        int expireDays = getExpireDays(c);
        records.add(0, new SmsItem(ms, ts, tag, sender, v.reason, expireDays, false, content));
        saveRecords(c, "sms_spam", records, 500);
    }

    public static void addReview(Context c, Verdict v, String sender, String content, long ts) {
        ArrayList list = loadRecords(c, "sms_review");
        ArrayList records = list;
        long ms = System.currentTimeMillis();
        // Review records get -1 days, the never-expire value, and start untrusted.
        records.add(0, new SmsItem(ms, ts, "REVIEW", sender, v.reason, -1, false, content));
        saveRecords(c, "sms_review", records, 200);
    }

    public static void removeReview(Context c, long ts) {
        ArrayList list = loadRecords(c, "sms_review");
        ArrayList items = list;
        int sz = items.size();
        CollectionsKt.removeAll(items, new BoxTimestampMatcher(ts, 1));
        // Skips the write when BoxTimestampMatcher removed nothing.
        if (items.size() == sz) return;
        saveRecords(c, "sms_review", items, 200);
    }

    // 删除已过期且未标记为可信的垃圾短信记录，返回删除条数
    public static int purgeExpired(Context c) {
        long now = System.currentTimeMillis();
        ArrayList records = loadRecords(c, "sms_spam");
        ArrayList kept = new ArrayList();
        for (Object obj : records) {
            SmsItem item = (SmsItem) obj;
            // Records flagged trusted are always kept.
            if (!item.restored) {
                int days = item.expireDays;
                // The expiry instant is boxTs plus days times 86400000 ms, computed in long to
                // avoid int overflow; e.g. 7 days drops a record once now reaches boxTs +
                // 604800000.
                if (days != -1 && days * 86400000L + item.boxTs <= now) {
                    continue;
                }
            }
            kept.add(obj);
        }
        int removed = records.size() - kept.size();
        if (removed > 0) {
            saveRecords(c, "sms_spam", kept, 500);
        }
        return removed;
    }

    public static void addWhiteList(Context c, String number) {
        String n = SpamClassifier.normalizePhone(number);
        // An empty normalized number stores nothing, and a number already listed makes add return
        // false and skips the write.
        if (n.length() == 0) return;
        Set set = getWhiteList(c);
        LinkedHashSet linkedHashSet = new LinkedHashSet(set);
        LinkedHashSet whiteList = linkedHashSet;
        if (!whiteList.add(n)) return;
        c.getSharedPreferences("lanrodor", 0).edit()
                .putString("sms_white_list", CollectionsKt.joinToString(whiteList, ",", "", "", -1, "...", null))
                .apply();
    }

    public static boolean markTrusted(Context c, long ts) {
        ArrayList records = loadRecords(c, "sms_spam");
        Iterator iterator = records.iterator();
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            // Finds the first record whose boxTs equals ts; index becomes -1 when none does.
            if (((SmsItem) iterator.next()).boxTs == ts) {
                break;
            }
            index++;
        }
        if (index < 0) return false;
        SmsItem old = (SmsItem) records.get(index);
        // Replaces the item with a copy that differs only in the trusted flag.
        records.set(index, new SmsItem(
                old.boxTs,
                old.ts,
                old.cate,
                old.sender,
                old.reason,
                old.expireDays,
                true,
                old.body
        ));
        saveRecords(c, "sms_spam", records, 500);
        // Runs after the spam save; addWhiteList normalizes the sender and ignores it if empty or
        // already listed.
        addWhiteList(c, old.sender);
        return true;
    }

    public static List getSpamRecords(Context c) {
        List list = loadRecords(c, "sms_spam");
        List records = list;
        // Returns a sorted copy using SortComparator kind 3; the stored order is unchanged.
        return CollectionsKt.sortedWith(records, new SortComparator(3));
    }

    /**
     * 拦截垃圾短信统计。
     *   today：今日 0 点起算。
     *   month：本月 1 号 0 点起算。
     *   total：全部记录数。
     *   fraudPct：涉嫌诈骗比例（cate="FRAUD" 占比，百分数）。
     */
    public static CallStats getSpamStats(Context c) {
        long now = System.currentTimeMillis();
        ArrayList records = loadRecords(c, "sms_spam");
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(now);
        // These calls truncate to local midnight.
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);
        long todayMs = todayCal.getTimeInMillis();
        Calendar monthCal = Calendar.getInstance();
        monthCal.setTimeInMillis(now);
        // Setting DAY_OF_MONTH to 1 and zeroing the time gives the start of the month.
        monthCal.set(Calendar.DAY_OF_MONTH, 1);
        monthCal.set(Calendar.HOUR_OF_DAY, 0);
        monthCal.set(Calendar.MINUTE, 0);
        monthCal.set(Calendar.SECOND, 0);
        monthCal.set(Calendar.MILLISECOND, 0);
        // The month start is never after today's start, so month is always at least today.
        long monthMs = monthCal.getTimeInMillis();
        int today = 0;
        for (Object obj : records) {
            // Each loop counts records at or after its cutoff; the negative check throws if the
            // counter overflows int.
            if (((SmsItem) obj).boxTs >= todayMs && ++today < 0) {
                CollectionsKt.throwCountOverflow();
                throw null;
            }
        }
        int month = 0;
        for (Object obj : records) {
            if (((SmsItem) obj).boxTs >= monthMs && ++month < 0) {
                CollectionsKt.throwCountOverflow();
                throw null;
            }
        }
        int fraud = 0;
        for (Object obj : records) {
            if (Intrinsics.areEqual(((SmsItem) obj).cate, "FRAUD") && ++fraud < 0) {
                CollectionsKt.throwCountOverflow();
                throw null;
            }
        }
        int total = records.size();
        // Integer division truncates, e.g. 1 fraud in 3 records gives 33; an empty list gives 0
        // instead of dividing by zero.
        int fraudPct = !records.isEmpty() ? fraud * 100 / records.size() : 0;
        return new CallStats(today, month, total, fraudPct);
    }

    public static Set getWhiteList(Context c) {
        SharedPreferences sp = c.getSharedPreferences("lanrodor", 0);
        String wl = sp.getString("sms_white_list", "");
        String str = wl != null ? wl : "";
        // Entries are comma-separated and blanks are dropped, so a missing key yields an empty
        // set.
        List list = StringsKt.split(str, new String[]{","}, false, 0);
        List list2 = list;
        ArrayList arrayList = new ArrayList();
        for (Object obj : list2) {
            if (!StringsKt.isBlank((String) obj)) arrayList.add(obj);
        }
        return CollectionsKt.toSet(arrayList);
    }

}
