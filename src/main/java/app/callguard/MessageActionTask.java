/*
 * Runs one of four actions from a message detail screen against that screen's number or call time.
 * Kind 0 calls back, kind 1 whitelists, kind 2 toggles the blacklist, and any other kind deletes
 * the message and closes the screen. List changes go through CallRules and CallHelper, and the
 * screen's button labels are refreshed afterwards.
 */
package app.callguard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import android.util.Log;
import android.widget.Toast;

import com.lanrodor.app.MessageDetailActivity;

import java.util.ArrayList;
import java.util.HashSet;

public final class MessageActionTask extends Lambda implements Function0 {
  public final int kind;

  public final MessageDetailActivity activity;

  public MessageActionTask(MessageDetailActivity messageDetailActivity, int kind) {
      super(0);

    this.kind = kind;
    this.activity = messageDetailActivity;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        MessageDetailActivity messageDetailActivity = this.activity;
        // A blank number, whether empty or only whitespace, is refused before any dial attempt.
        if (StringsKt.isBlank(messageDetailActivity.number)) {
          Toast.makeText(messageDetailActivity, "号码为空，无法回拨", 0).show();
          return Unit.INSTANCE;
        }
        if (!CallHelper.placeCall(messageDetailActivity, messageDetailActivity.number)) {
          Toast.makeText(messageDetailActivity, "回拨失败，请手动拨号", 0).show();
          return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
      case 1:
        MessageDetailActivity messageDetailActivity2 = this.activity;
        // Already whitelisted: nothing happens, not even a toast.
        if (CallHelper.isWhitelisted(messageDetailActivity2, messageDetailActivity2.number)) {
          return Unit.INSTANCE;
        }
        HashSet hashSet = CallRules.contactNumbers;
        String str = messageDetailActivity2.number;
        // Removing from the blacklist first keeps the number from sitting on both lists.
        CallRules.removeFromBlacklist(messageDetailActivity2, str);
        CallHelper.addToWhitelist(messageDetailActivity2, str);
        Toast.makeText(messageDetailActivity2, "已加白名单：以后正常响铃", 0).show();
        MessageDetailActivity.refreshButtonLabels(messageDetailActivity2);
        return Unit.INSTANCE;
      case 2:
        HashSet hashSet2 = CallRules.contactNumbers;
        MessageDetailActivity messageDetailActivity3 = this.activity;
        boolean isBlacklisted = CallRules.isBlacklisted(messageDetailActivity3, messageDetailActivity3.number);
        MessageDetailActivity messageDetailActivity4 = this.activity;
        // Toggle: a blacklisted number is only removed; otherwise it leaves the whitelist and
        // joins the blacklist with a fixed reason note.
        if (isBlacklisted) {
          CallRules.removeFromBlacklist(messageDetailActivity4, messageDetailActivity4.number);
          Toast.makeText(messageDetailActivity4, "已移出黑名单（来电将走秘书代接）", 0).show();
        } else {
          CallHelper.removeFromWhitelist(messageDetailActivity4, messageDetailActivity4.number);
          CallRules.addToBlacklist(messageDetailActivity4, messageDetailActivity4.number, "留言详情拉黑");
          Toast.makeText(messageDetailActivity4, "已拉黑：以后该号码直接拒接", 0).show();
        }
        MessageDetailActivity.refreshButtonLabels(this.activity);
        return Unit.INSTANCE;
      default:
        MessageDetailActivity messageDetailActivity5 = this.activity;
        long timestamp = messageDetailActivity5.callTime;
        Iterable loadKnockLog = CallHelper.loadKnockLog(messageDetailActivity5);
        ArrayList arrayList = new ArrayList();
        for (Object obj : loadKnockLog) {
          // Keeps every entry whose timestamp differs, so all entries sharing this call time are
          // removed, not just one.
          if (((LogItem) obj).timestamp != timestamp) {
            arrayList.add(obj);
          }
        }
        CallHelper.saveKnockLog(messageDetailActivity5, arrayList);
        // The count is read back from storage after saving, to show what the log now holds.
        Log.i("LanrodorKnock", "删除留言 ts=" + timestamp + " → 回读 " + CallHelper.loadKnockLog(messageDetailActivity5).size() + " 条");
        Toast.makeText(messageDetailActivity5, "已删除这条留言", 0).show();
        // Closes the screen, since the message it showed has been deleted.
        messageDetailActivity5.finish();
        return Unit.INSTANCE;
    }
  }
}
