/*
 * Dialog click handler for two confirmations raised through the web UI bridge: kind 0 logs the
 * user out and opens the login screen, and any other kind clears the stored knock log and
 * refreshes the page.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.lanrodor.app.LoginActivity;
import com.lanrodor.app.WebUiActivity;

public final class ConfirmActionListener implements DialogInterface.OnClickListener {
  public final int kind;
  public final WebUiBridge owner;

  public ConfirmActionListener(WebUiBridge owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    switch (this.kind) {
      case 0:
        WebUiBridge webUiBridge = this.owner;
        Intrinsics.checkNotNullParameter(webUiBridge, "this$0");
        WebUiActivity webUiActivity = webUiBridge.activity;
        Intrinsics.checkNotNullParameter(webUiActivity, "c");
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the finish below does not wait on I/O.
        webUiActivity.getSharedPreferences("lanrodor_identity", 0).edit().remove("rn_login_at").apply();
        webUiActivity.showToast("已退出登录");
        webUiActivity.startActivity(new Intent(webUiActivity, LoginActivity.class));
        webUiActivity.finish();
        return;
      default:
        WebUiBridge webUiBridge2 = this.owner;
        Intrinsics.checkNotNullParameter(webUiBridge2, "this$0");
        WebUiActivity webUiActivity2 = webUiBridge2.activity;
        Intrinsics.checkNotNullParameter(webUiActivity2, "c");
        webUiActivity2.getSharedPreferences("lanrodor", 0).edit().remove("knock_log").apply();
        // Reads the log back right after removal, so the logged count shows whether the clear took
        // effect.
        Log.i("LanrodorKnock", "清空留言 → 回读 " + CallHelper.loadKnockLog(webUiActivity2).size() + " 条");
        webUiActivity2.showToast("已清空");
        webUiActivity2.refreshAsync();
        return;
    }
  }
}
