/*
 * Turns one item into text, or logs a sync result, using the branch selected by kind. The static
 * instances are shared ready-made objects, one per kind. invoke(Object) casts its argument to the
 * type its kind expects, so a mismatched argument throws ClassCastException. Kinds 3 and 9 build
 * '|'-joined records, kind 10 builds a SIM count label, and any kind outside 0 to 10 formats a
 * stack frame as file and line. The two-argument invoke ignores kind and only logs an account sync
 * outcome.
 */
package app.callguard;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;
import android.util.Log;
import android.widget.EditText;

import java.util.Map;

import org.json.JSONObject;

/**
 * 按序号把各类条目格式化成文本，或记录云端同步结果。
 */
public final class ReportFormatter extends Lambda implements Function1, Function2 {
    /**
     * Shared instances, one per kind, which selects the branch in invoke.
     */
    public static final ReportFormatter editTextTrim = new ReportFormatter(0);
    public static final ReportFormatter matchTrim = new ReportFormatter(1);
    public static final ReportFormatter holderItem = new ReportFormatter(2);
    public static final ReportFormatter ruleLine = new ReportFormatter(3);
    public static final ReportFormatter entryLine = new ReportFormatter(4);
    public static final ReportFormatter acceptedLog = new ReportFormatter(5);
    /**
     * pairLine and pairRow run identical branches, as do entryLine and entryRow, so each pair
     * produces the same text.
     */
    public static final ReportFormatter pairLine = new ReportFormatter(6);
    public static final ReportFormatter pairRow = new ReportFormatter(7);
    public static final ReportFormatter entryRow = new ReportFormatter(8);
    public static final ReportFormatter csvLine = new ReportFormatter(9);
    public static final ReportFormatter simCountLabel = new ReportFormatter(10);
    public static final ReportFormatter frameLocation = new ReportFormatter(11);
    public static final ReportFormatter accountSyncLog = new ReportFormatter(12);

    public final int kind;

    public ReportFormatter(int kind) {
        // Arity 1 for the Kotlin Lambda base, even though the two-argument Function2 invoke is
        // also provided.
        super(1);
        this.kind = kind;
    }

    @Override
    public Object invoke(Object it) {
        String empty = "";
        switch (kind) {
            case 0: {
                EditText text = (EditText) it;
                // Returns the field's current text with leading and trailing whitespace removed.
                return StringsKt.trim(text.getText().toString()).toString();
            }
            case 1: {
                MatchResult match = (MatchResult) it;
                String group = match.getValue();
                return StringsKt.trim(group).toString();
            }
            case 2: {
                ForwardingSnapshot holder = (ForwardingSnapshot) it;
                // Returns the label of the snapshot's check, not the snapshot itself.
                return holder.check.label;
            }
            case 3: {
                LogItem rec = (LogItem) it;
                // Only text and detail get '|' replaced by '/', so only those two cannot add extra
                // fields to the record.
                String text = StringsKt.replace(rec.text, "|", "/", false);
                String detail = StringsKt.replace(rec.itemName, "|", "/", false);
                // Joins nine fields with '|' in this fixed order. Only text and detail go through
                // StringsKt.replace with "|" and "/". Any reader splitting on '|' depends on this order.
                return rec.timestamp + "|" + rec.number + "|" + rec.channel + "|" + rec.seconds + "|" + text + "|" + (rec.success ? 1 : 0) + "|" + rec.audio + "|"
                        + detail + "|" + rec.source;
            }
            case 4: {
                Map.Entry entry = (Map.Entry) it;
                Object key = entry.getKey();
                Object value = entry.getValue();
                return key + "=" + value;
            }
            case 5: {
                JSONObject mR = (JSONObject) it;
                // The lookup is null-safe throughout. A null response, a missing "data" or a
                // missing "accepted" all log accepted=null.
                JSONObject mDataO = mR != null ? mR.optJSONObject("data") : null;
                Object acc = mDataO != null ? mDataO.optJSONObject("accepted") : null;
                Log.i("LanrodorReport", "云端同步 accepted=" + acc);
                return Unit.INSTANCE;
            }
            case 6: {
                Pair pair = (Pair) it;
                // Joins first and second with a tab.
                return pair.getFirst() + "\t" + pair.getSecond();
            }
            case 7: {
                Pair pair = (Pair) it;
                return pair.getFirst() + "\t" + pair.getSecond();
            }
            case 8: {
                Map.Entry entry = (Map.Entry) it;
                Object key = entry.getKey();
                Object value = entry.getValue();
                return key + "=" + value;
            }
            case 9: {
                SmsItem entry = (SmsItem) it;
                // Eight fields in a fixed order, with the message body last.
                String[] parts = new String[8];
                parts[0] = String.valueOf(entry.boxTs);
                parts[1] = String.valueOf(entry.ts);
                parts[2] = entry.cate;
                parts[3] = entry.sender;
                parts[4] = entry.reason;
                parts[5] = String.valueOf(entry.expireDays);
                parts[6] = entry.restored ? "1" : "0";
                // 换行转义，回车去掉，保证一条记录占一行
                parts[7] = StringsKt.replace(StringsKt.replace(entry.body, "\n", "\\n", false), "\r", "", false);
                // Joins with "|" and no prefix or suffix. A limit of -1 means no truncation.
                // Nothing here replaces '|' inside sender, reason or body.
                return CollectionsKt.joinToString(CollectionsKt.listOf(parts), "|", "", "", -1, "...", null);
            }
            case 10: {
                Pair pair = (Pair) it;
                SimInfo sim = (SimInfo) pair.getFirst();
                // The count arrives boxed as any Number and is read as an int.
                int count = ((Number) pair.getSecond()).intValue();
                // The slot is shown one-based: slotIndex 1 with count 3 gives "卡2…：3 个". The name
                // part appears only when StringsKt.isBlank(name) is false.
                int slot = sim.slot + 1;
                String name = sim.carrier;
                return "卡" + slot + (!StringsKt.isBlank(name) ? "（" + name + "）" : empty) + "：" + count + " 个";
            }
            default: {
                StackTraceElement element = (StackTraceElement) it;
                // Gives text such as "Foo.java:42". getFileName can return null when the frame has
                // no source file, and then "null" is printed.
                return element.getFileName() + ":" + element.getLineNumber();
            }
        }
    }

    @Override
    public Object invoke(Object ok, Object msg) {
        // Unboxing means a null ok throws NullPointerException before anything is logged.
        boolean okValue = (Boolean) ok;
        String text = (String) msg;
        Log.i("LanrodorWebUi", "云端账号同步：" + text + "（ok=" + okValue + "）");
        return Unit.INSTANCE;
    }
}
