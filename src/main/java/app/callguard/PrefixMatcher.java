package app.callguard;

import android.util.Log;

import java.util.List;

import org.json.JSONObject;

/** 以给定的前缀或事件名处理按“|”分段的行和上报结果，按 kind 区分。 */
public final class PrefixMatcher extends j.g_2 implements i.l_2 {
    public final int kind;
    public final String value;

    public PrefixMatcher(String value, int kind) { super(); this.kind = kind; this.value = value; }

    @Override
    public final Object b(Object it) {
        b.f_2 u = b.f_2.a;
        switch (kind) {
            // Needs at least two entries in p. For example, with value "A", "A|123" yields "123"
            // while "B|123" yields null.
            case 0: { // 首段等于 value 时取第二段，否则 null
                String ln = (String) it;
                List p = n.g_2.J0(ln, new char[]{'|'});
                return p.size() >= 2 && j.f_2.a(p.get(0), value) ? (String) p.get(1) : null;
            }
            case 1: { // 过滤掉空行和以 value| 开头的行
                String s = (String) it;
                // The trailing "|" is part of the pattern, so value "ab" does not match a line
                // starting "abc|".
                return (n.o.r0(s) || n.o.w0(s, value + "|")) != true;
            }
            case 2: {
                JSONObject j = (JSONObject) it;
                // A null response logs ok=null. optBoolean gives false when "ok" is absent.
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
