/*
 * Looks up the display name for a phone number in the device contacts, caching each answer in a
 * shared, size-capped map. Input is trimmed, an empty number returns "" at once, and a leading +86
 * is removed before the contacts query. Names found, and "" for numbers with no match, are cached.
 * A failed query returns "" without caching it.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashMap;

public abstract class ContactNameLookup {
    /**
     * Shared by all callers and guarded by synchronizing on the map itself. Keys are trimmed
     * numbers, including any +86, and values are names or "".
     */
    public static final HashMap cache = new HashMap<>();

    /**
     * 根据号码查本机通讯录里对应的人名；查不到或出错都返回 ""（不影响主流程）。
     * 结果缓存一份（出错不缓存；满 500 条即清空），同一个号码不会重复查。
     */
    public static String lookupContactName(Context ctx, String rawPhone) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // A null input is treated as empty and returns "" on the next line.
        String phone = StringsKt.trim(rawPhone != null ? rawPhone : "").toString();
        if (phone.length() == 0) {
            return "";
        }
        // The lock is held only for the read. Two threads can therefore query the same number at
        // once, and both then store the same result.
        String cached;
        synchronized (cache) {
            cached = (String) cache.get(phone);
        }
        if (cached != null) {
            return cached;
        }
        String result = "";
        try {
            String lookupNum = phone;
            // 去掉 +86 前缀再按号码匹配通讯录
            if (StringsKt.startsWith(lookupNum, "+86", false)) {
                lookupNum = lookupNum.substring(3);
                Intrinsics.checkNotNullExpressionValue(lookupNum, "substring(...)");
            }
            Uri askUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(lookupNum));
            Cursor cursor = ctx.getContentResolver().query(askUri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Only the first matching contact's name is used. A null name becomes ""
                        // after trimming.
                        String output = cursor.getString(0);
                        result = StringsKt.trim(output != null ? output : "").toString();
                    }
                } catch (Throwable th) {
                    // Closes the cursor and then rethrows, so the outer catch logs the error and
                    // skips caching.
                    CallHelper.closeFinally(cursor, th);
                    throw th;
                }
                CallHelper.closeFinally(cursor, null);
            }
        } catch (Throwable e) {
            // On failure "" is returned uncached, so the next lookup queries again.
            HashUtil.logWarning("查姓名失败(不影响拦截): ", e.getMessage(), "LanrodorContactName");
            return result;
        }
        synchronized (cache) {
            // Eviction clears the whole map. With 500 entries, the next insert empties it and
            // leaves 1 entry.
            if (cache.size() >= 500) {
                cache.clear();
            }
            cache.put(phone, result);
        }
        return result;
    }
}
