package app.callguard;

import android.content.Context;
import android.util.Log;

import com.lanrodor.app.AuthFlowActivity;
import com.lanrodor.app.DialerActivity;
import com.lanrodor.app.MainActivity;
import com.lanrodor.app.SosActivity;
import com.lanrodor.app.WebUiActivity;

import java.util.Set;

import org.json.JSONObject;

/**
 * One class serves several callbacks. The kind selects the behaviour, and the expected type of
 * target differs per kind, so each kind must be paired with a matching target.
 */
public final class CallbackAdapter extends j.g_2 implements i.p, i.l_2 {
  public final int kind;
  public final Object target;

  public CallbackAdapter(int i, Object obj) {
    this.kind = i;
    this.target = obj;
  }

  @Override
  public Object b(Object p1) {
    switch (kind) {
      case 2:
        float dp = ((Number) p1).floatValue();
        Context context = (DialerActivity) target;
        j.f_2.e(context, "ctx");
        // Converts dp to px, rounded to nearest: 10 dp at density 1.5 gives 15 + 0.5, which
        // truncates to 15.
        return Integer.valueOf((int) (dp * context.getResources().getDisplayMetrics().density + 0.5f));
      case 3:
        String msg = (String) p1;
        j.f_2.e(msg, "it");
        MainActivity mainActivity = (MainActivity) target;
        // The in-flight flag is cleared whatever the message says, and everything is then
        // resynced.
        mainActivity.policyInFlight = false;
        mainActivity.syncAll();
        return b.f_2.a;
      case 4:
        boolean ok;
        JSONObject data = (JSONObject) p1;
        // A null response counts as failure. When target is null, the result is only logged.
        ok = (data != null) && data.optBoolean("ok");
        Log.i("LanrodorReport", "反馈提交 ok=" + ok);
        i.l_2 callback = (i.l_2) target;
        if (callback != null) {
          callback.b(ok);
        }
        return b.f_2.a;
      case 5:
        SmsItem it = (SmsItem) p1;
        j.f_2.e(it, "it");
        Set s = (Set) target;
        Long boxTs = it.boxTs;
        // True only when the item's boxTs is present in the target set.
        return (Boolean) s.contains(boxTs);
      case 6:
        float dp2 = ((Number) p1).floatValue();
        Context context2 = (SosActivity) target;
        j.f_2.e(context2, "ctx");
        return Integer.valueOf((int) (dp2 * context2.getResources().getDisplayMetrics().density + 0.5f));
      case 7:
        boolean data2;
        WebUiActivity c;
        data2 = (Boolean) p1;
        c = ((WebUiBridge) target).activity;
        String msg2 = data2 ? "已提交，谢谢" : "提交失败，请检查网络";
        c.showToast(msg2);
        return b.f_2.a;
      default:
        k.c_2 range = (k.c_2) p1;
        j.f_2.e(range, "it");
        return n.g_2.L0((CharSequence) target, range);
    }
  }

  @Override
  public Object c(Object p1, Object p2) {
    switch (kind) {
      case 0:
        boolean z = (Boolean) p1;
        String msg = (String) p2;
        j.f_2.e(msg, "msg");
        Log.i(((AuthFlowActivity) this.target).logTag, "云端账号：" + msg + "（ok=" + z + "）");
        return b.f_2.a;
      default:
        String resp = (String) p2;
        j.f_2.e(resp, "resp");
        // The response counts as success if it contains either "成功" (success) or "取消" (cancel).
        // The message passed on always includes the raw response.
        Boolean success = n.g_2.x0(resp, "成功", false) || n.g_2.x0(resp, "取消", false);
        String result = "已请求清空全部呼转：".concat(resp);
        ((i.p) target).c(success, result);
        return b.f_2.a;
    }
  }
}
