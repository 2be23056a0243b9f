/*
 * A no-argument callback for actions on a single SmsItem in the SMS box, picked by mode. Mode 0
 * restores the message and trusts it. Mode 1 deletes it from the "sms_spam" store. Mode 2
 * whitelists the sender and drops the message from review. Mode 3 moves it from review into the
 * spam store, and any other mode just drops it from review. Stored records are matched by boxTs,
 * and every branch ends with refreshList.
 */
package app.callguard;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Lambda;
import android.widget.Toast;

import com.lanrodor.app.SmsBoxActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class SmsActionTask extends Lambda implements Function0 {
    public final int mode;
    public final SmsBoxActivity activity;
    /**
     * Its boxTs identifies the stored record; ts, sender and body are copied when the message is
     * moved into the spam store.
     */
    public final SmsItem item;

    public SmsActionTask(SmsBoxActivity activity, SmsItem item, int mode) {
        super(0);
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        SmsBoxActivity activity = this.activity;
        SmsItem item = this.item;
        switch (this.mode) {
            case 0:
                {
                    List expireOptions = SmsRecords.EXPIRE_OPTIONS;
                    SmsRecords.markTrusted(activity, item.boxTs);
                    Toast.makeText(activity, "已恢复，并加入短信白名单", 0)
                            .show();
                    activity.refreshList();
                    return unit;
                }
            case 1:
                {
                    List expireOptions = SmsRecords.EXPIRE_OPTIONS;
                    long boxTs = item.boxTs;
                    Intrinsics.checkNotNullParameter(activity, "c");
                    // The whole spam list is loaded, entries whose box timestamp equals boxTs are
                    // removed through BoxTimestampMatcher, and the list is saved only if its size
                    // changed, so deleting a record that is already gone writes nothing.
                    ArrayList list = SmsRecords.loadRecords(activity, "sms_spam");
                    int size = list.size();
                    CollectionsKt.removeAll(list, new BoxTimestampMatcher(boxTs, 0));
                    if (list.size() != size) {
                        SmsRecords.saveRecords(activity, "sms_spam", list, 500);
                    }
                    activity.refreshList();
                    return unit;
                }
            case 2:
                {
                    List expireOptions = SmsRecords.EXPIRE_OPTIONS;
                    // Only this one review entry is removed; other messages from the same sender
                    // are not touched here.
                    SmsRecords.addWhiteList(activity, item.sender);
                    SmsRecords.removeReview(activity, item.boxTs);
                    Toast.makeText(activity, "已加入白名单", 0).show();
                    activity.refreshList();
                    return unit;
                }
            case 3:
                {
                    List expireOptions = SmsRecords.EXPIRE_OPTIONS;
                    // The message is removed from review before the spam entry is added, so after
                    // both writes it sits in one list only.
                    SmsRecords.removeReview(activity, item.boxTs);
                    Intrinsics.checkNotNullParameter(activity, "c");
                    String sender = item.sender;
                    Intrinsics.checkNotNullParameter(sender, "sender");
                    String body = item.body;
                    Intrinsics.checkNotNullParameter(body, "body");
                    ArrayList list = SmsRecords.loadRecords(activity, "sms_spam");
                    long now = System.currentTimeMillis();
                    int expireDays = SmsRecords.getExpireDays(activity);
                    long ts = item.ts;
                    // The new record goes in at index 0, ahead of older entries. It takes the
                    // current time as its first timestamp, keeps the message's own ts as its
                    // second, and uses the manual-confirmation reason with the expiry days
                    // currently set.
                    list.add(0,
                            new SmsItem(now, ts, "SPAM", sender, "人工确认垃圾短信",
                            expireDays, false, body));
                    SmsRecords.saveRecords(activity, "sms_spam", list, 500);
                    activity.refreshList();
                    return unit;
                }
            default:
                {
                    List expireOptions = SmsRecords.EXPIRE_OPTIONS;
                    SmsRecords.removeReview(activity, item.boxTs);
                    activity.refreshList();
                    return unit;
                }
        }
    }
}
