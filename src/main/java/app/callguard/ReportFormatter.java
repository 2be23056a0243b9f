package app.callguard;

import android.util.Log;
import android.widget.EditText;

import java.util.Map;

import org.json.JSONObject;

/**
 * 按序号把各类条目格式化成文本，或记录云端同步结果。
 */
public final class ReportFormatter extends j.g_2 implements i.l_2, i.p {
    /**
     * Shared instances, one per kind, which selects the branch in b().
     */
    public static final ReportFormatter editTextTrim = new ReportFormatter(0);
    public static final ReportFormatter matchTrim = new ReportFormatter(1);
    public static final ReportFormatter holderItem = new ReportFormatter(2);
    public static final ReportFormatter ruleLine = new ReportFormatter(3);
    public static final ReportFormatter entryLine = new ReportFormatter(4);
    public static final ReportFormatter acceptedLog = new ReportFormatter(5);
    public static final ReportFormatter pairLine = new ReportFormatter(6);
    public static final ReportFormatter pairRow = new ReportFormatter(7);
    public static final ReportFormatter entryRow = new ReportFormatter(8);
    public static final ReportFormatter csvLine = new ReportFormatter(9);
    public static final ReportFormatter simCountLabel = new ReportFormatter(10);
    public static final ReportFormatter frameLocation = new ReportFormatter(11);
    public static final ReportFormatter accountSyncLog = new ReportFormatter(12);

    public final int kind;

    public ReportFormatter(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public Object b(Object it) {
        String empty = "";
        switch (kind) {
            case 0: {
                EditText text = (EditText) it;
                return n.g_2.P0(text.getText().toString()).toString();
            }
            case 1: {
                n.d match = (n.d) it;
                String group = match.a.group();
                return n.g_2.P0(group).toString();
            }
            case 2: {
                ItemHolder holder = (ItemHolder) it;
                return holder.item.label;
            }
            case 3: {
                RuleRecord rec = (RuleRecord) it;
                String text = n.o.v0(rec.text, "|", "/");
                String detail = n.o.v0(rec.detail, "|", "/");
                // Joins nine fields with '|' in this fixed order. Only text and detail go through
                // n.o.v0 with "|" and "/". Any reader splitting on '|' depends on this order.
                return rec.id + "|" + rec.number + "|" + rec.label + "|" + rec.kind + "|" + text + "|" + (rec.enabled ? 1 : 0) + "|" + rec.time + "|"
                        + detail + "|" + rec.count;
            }
            case 4: {
                Map.Entry entry = (Map.Entry) it;
                Object key = entry.getKey();
                Object value = entry.getValue();
                return key + "=" + value;
            }
            case 5: {
                JSONObject mR = (JSONObject) it;
                JSONObject mDataO = mR != null ? mR.optJSONObject("data") : null;
                // optJSONObject yields null when the response, "data" or "accepted" is absent, or
                // when "accepted" is not a JSON object, so the log then shows null.
                Object acc = mDataO != null ? mDataO.optJSONObject("accepted") : null;
                Log.i("LanrodorReport", "云端同步 accepted=" + acc);
                return b.f_2.a;
            }
            case 6: {
                b.b_2 pair = (b.b_2) it;
                return pair.a + "\t" + pair.b;
            }
            case 7: {
                b.b_2 pair = (b.b_2) it;
                return pair.a + "\t" + pair.b;
            }
            case 8: {
                Map.Entry entry = (Map.Entry) it;
                Object key = entry.getKey();
                Object value = entry.getValue();
                return key + "=" + value;
            }
            case 9: {
                HistoryEntry entry = (HistoryEntry) it;
                String[] parts = new String[8];
                parts[0] = String.valueOf(entry.id);
                parts[1] = String.valueOf(entry.time);
                parts[2] = entry.number;
                parts[3] = entry.name;
                parts[4] = entry.kind;
                parts[5] = String.valueOf(entry.duration);
                parts[6] = entry.flag ? "1" : "0";
                // 换行转义，回车去掉，保证一条记录占一行
                parts[7] = n.o.v0(n.o.v0(entry.text, "\n", "\\n"), "\r", "");
                // Eight fields in fixed order. Field 7 goes through v0 twice, first with "\n" and
                // "\\n", then with "\r" and "".
                return c.c_2.x0(c.d.r0(parts), "|", null, null, null, 62);
            }
            case 10: {
                b.b_2 pair = (b.b_2) it;
                SimCard sim = (SimCard) pair.a;
                int count = ((Number) pair.b).intValue();
                // The slot is shown one-based: slotIndex 1 with count 3 gives "卡2…：3 个". The name
                // part appears only when n.o.r0(name) is false.
                int slot = sim.slotIndex + 1;
                String name = sim.displayName;
                return "卡" + slot + (!n.o.r0(name) ? "（" + name + "）" : empty) + "：" + count + " 个";
            }
            default: {
                StackTraceElement element = (StackTraceElement) it;
                // getFileName may be null and getLineNumber negative when unknown, giving text
                // like "null:-1".
                return element.getFileName() + ":" + element.getLineNumber();
            }
        }
    }

    @Override
    public Object c(Object ok, Object msg) {
        // Unboxing requires ok to be a non-null Boolean.
        boolean okValue = (Boolean) ok;
        String text = (String) msg;
        Log.i("LanrodorWebUi", "云端账号同步：" + text + "（ok=" + okValue + "）");
        return b.f_2.a;
    }
}
