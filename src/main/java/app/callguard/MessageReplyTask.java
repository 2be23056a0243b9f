/*
 * A no-argument function object that acts on one phone number from the message center screen when
 * invoked, and always returns Unit. Mode 0 rejects the number, and every other mode replies with a
 * greeting SMS. Both branches record a status through CallHelper.recordApplication when they act,
 * show a toast and call renderList so the screen reflects the stored state.
 */
package app.callguard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import android.widget.Toast;

import com.lanrodor.app.MessageCenterActivity;

public final class MessageReplyTask extends Lambda implements Function0 {
    public final int mode;
    public final MessageCenterActivity activity;
    public final String number;

    public MessageReplyTask(MessageCenterActivity messageCenter, String number, int mode) {
        // The super argument 0 gives the lambda an arity of zero, which matches Function0.
        super(0);
        this.mode = mode;
        this.activity = messageCenter;
        this.number = number;
    }

    @Override
    public final Object invoke() {
        String errText;
        switch (this.mode) {
            case 0:
                MessageCenterActivity messageCenter = this.activity;
                String number = this.number;
                // All three store updates finish before renderList, so the redrawn list already
                // shows the rejected state.
                CallRules.addToBlacklist(messageCenter, number, "来电申请页：机主拒绝");
                CallHelper.removeFromWhitelist(messageCenter, number);
                CallHelper.recordApplication(messageCenter, number, "已拒绝");
                // A duration of 0 is Toast.LENGTH_SHORT; the reply branch uses 1, LENGTH_LONG, so
                // its reason text stays visible longer.
                Toast.makeText(messageCenter, "已拒绝：该号码永久拒接，不再发消息", 0).show();
                messageCenter.renderList();
                return Unit.INSTANCE;
            default:
                MessageCenterActivity messageCenter2 = this.activity;
                String number2 = this.number;
                // A blank number only toasts; nothing is sent or recorded and renderList is
                // skipped.
                if (StringsKt.isBlank(number2)) {
                    Toast.makeText(messageCenter2, "号码为空，无法回复", 0).show();
                } else {
                    // Any Throwable from sending or recording is caught and its message toasted,
                    // so invoke does not throw; renderList still runs afterwards.
                    try {
                        SendResult result = SmsGreetingHelper.sendGreetingSms(messageCenter2, number2, false);
                        // The sent flag picks both the stored status and the toast prefix. For
                        // example, a failed send stores "回复失败" and shows "回复失败：" followed by
                        // result.reason.
                        String item2 = result.sent ? "已回复" : "回复失败";
                        CallHelper.recordApplication(messageCenter2, number2, item2);
                        String detail = result.reason;
                        String prefix = result.sent ? "已回复：" : "回复失败：";
                        Toast.makeText(messageCenter2, prefix + detail, 1).show();
                    } catch (Throwable e) {
                        errText = "回复异常：" + e.getMessage();
                        Toast.makeText(messageCenter2, errText, 1).show();
                    }
                    messageCenter2.renderList();
                }
                return Unit.INSTANCE;
        }
    }
}
