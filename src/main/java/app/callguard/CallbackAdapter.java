/*
 * Packs several unrelated callbacks into one Kotlin lambda class: kind picks the behaviour and
 * target holds what that behaviour needs, cast on each call. The one-argument invoke handles kinds
 * 2 to 7 and treats every other kind as a substring callback. The two-argument invoke handles kind
 * 0 and treats every other kind as a call-forwarding result handler. A kind must be paired with
 * the matching target type, or the cast throws ClassCastException.
 */
package app.callguard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;
import android.content.Context;
import android.util.Log;

import com.lanrodor.app.AuthFlowActivity;
import com.lanrodor.app.DialerActivity;
import com.lanrodor.app.MainActivity;
import com.lanrodor.app.SosActivity;
import com.lanrodor.app.WebUiActivity;

import java.util.Set;

import org.json.JSONObject;

public final class CallbackAdapter extends Lambda implements Function2, Function1 {
  public final int kind;
  public final Object target;

  public CallbackAdapter(int kind, Object target) {
      super(1);
    this.kind = kind;
    this.target = target;
  }

  @Override
  public Object invoke(Object p1) {
    switch (kind) {
      case 2:
        float dp = ((Number) p1).floatValue();
        Context context = (DialerActivity) target;
        Intrinsics.checkNotNullParameter(context, "ctx");
        // Converts dp to pixels rounded half up: 10 dp at density 2.75 gives 27.5, plus 0.5 is 28.
        return Integer.valueOf((int) (dp * context.getResources().getDisplayMetrics().density + 0.5f));
      case 3:
        String msg = (String) p1;
        Intrinsics.checkNotNullParameter(msg, "it");
        MainActivity mainActivity = (MainActivity) target;
        // Clears the in-flight flag, then resyncs; the message itself is only null-checked.
        mainActivity.policyInFlight = false;
        mainActivity.syncAll();
        return Unit.INSTANCE;
      case 4:
        boolean ok;
        JSONObject data = (JSONObject) p1;
        // A null response counts as failure; the callback target may also be null, in which case
        // only the log line is written.
        ok = (data != null) && data.optBoolean("ok");
        Log.i("LanrodorReport", "反馈提交 ok=" + ok);
        Function1 callback = (Function1) target;
        if (callback != null) {
          callback.invoke(ok);
        }
        return Unit.INSTANCE;
      case 5:
        SmsItem it = (SmsItem) p1;
        Intrinsics.checkNotNullParameter(it, "it");
        Set s = (Set) target;
        Long boxTs = it.boxTs;
        // Set.contains compares with equals, so a boxed Long matches by value.
        return (Boolean) s.contains(boxTs);
      case 6:
        float dp2 = ((Number) p1).floatValue();
        Context context2 = (SosActivity) target;
        Intrinsics.checkNotNullParameter(context2, "ctx");
        return Integer.valueOf((int) (dp2 * context2.getResources().getDisplayMetrics().density + 0.5f));
      case 7:
        boolean data2;
        WebUiActivity c;
        data2 = (Boolean) p1;
        c = ((WebUiBridge) target).activity;
        String msg2 = data2 ? "已提交，谢谢" : "提交失败，请检查网络";
        c.showToast(msg2);
        return Unit.INSTANCE;
      default:
        IntRange range = (IntRange) p1;
        Intrinsics.checkNotNullParameter(range, "it");
        // The range is inclusive at both ends: 2..4 on "abcdef" gives "cde".
        return StringsKt.substring((CharSequence) target, range);
    }
  }

  @Override
  public Object invoke(Object p1, Object p2) {
    switch (kind) {
      case 0:
        boolean z = (Boolean) p1;
        String msg = (String) p2;
        Intrinsics.checkNotNullParameter(msg, "msg");
        Log.i(((AuthFlowActivity) this.target).logTag, "云端账号：" + msg + "（ok=" + z + "）");
        return Unit.INSTANCE;
      default:
        String resp = (String) p2;
        Intrinsics.checkNotNullParameter(resp, "resp");
        // Case-sensitive search; the response counts as success when it holds either of the two
        // fixed words, and the flag goes to the target together with the prefixed text.
        Boolean success = StringsKt.contains(resp, "成功", false) || StringsKt.contains(resp, "取消", false);
        String result = "已请求清空全部呼转：".concat(resp);
        ((Function2) target).invoke(success, result);
        return Unit.INSTANCE;
    }
  }
}
