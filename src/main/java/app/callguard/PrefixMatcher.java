/*
 * A one-argument function whose behaviour is picked by kind, with value as its parameter. Kind 0
 * maps a '|'-separated line to its second field when the first field equals value. Kind 1 is a
 * keep-or-drop predicate over lines. Kind 2 and any other kind log the "ok" flag of a JSON report
 * response, labelled with value.
 */
package app.callguard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import android.util.Log;

import java.util.List;

import org.json.JSONObject;

/** 以给定的前缀或事件名处理按“|”分段的行和上报结果，按 kind 区分。 */
public final class PrefixMatcher extends Lambda implements Function1 {
    public final int kind;
    public final String value;

    /**
     * The constructor takes value first and kind second, the reverse of field order.
     */
    public PrefixMatcher(String value, int kind) { super(1); this.kind = kind; this.value = value; }

    @Override
    public final Object invoke(Object it) {
        Unit u = Unit.INSTANCE;
        switch (kind) {
            case 0: { // 首段等于 value 时取第二段，否则 null
                String ln = (String) it;
                // Splits on '|' case-sensitively with limit 0, meaning no limit on the number of
                // fields.
                List p = StringsKt.split(ln, new char[]{'|'}, false, 0);
                // With value "A", the line "A|x|y" gives "x". "B|x" and "A" alone give null.
                return p.size() >= 2 && Intrinsics.areEqual(p.get(0), value) ? (String) p.get(1) : null;
            }
            case 1: { // 过滤掉空行和以 value| 开头的行
                String s = (String) it;
                // Returns true for lines to keep. With value "A", "A|1" and a blank line give
                // false, while "B|1" and "A" without a bar give true.
                return (StringsKt.isBlank(s) || StringsKt.startsWith(s, value + "|", false)) != true;
            }
            case 2: {
                JSONObject j = (JSONObject) it;
                // A null response logs ok=null. A response without "ok" logs false, because
                // optBoolean defaults to false.
                Log.i("LanrodorReport", "埋点 " + value + " ok=" + (j != null ? Boolean.valueOf(j.optBoolean("ok")) : null));
                return u;
            }
            default: {
                JSONObject j = (JSONObject) it;
                Log.i("LanrodorReport", "事件已上报 kind=" + value + " ok=" + (j != null ? Boolean.valueOf(j.optBoolean("ok")) : null));
                return u;
            }
        }
    }
}
