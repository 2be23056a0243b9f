/*
 * Predicate that answers whether an SmsItem's boxTs equals the boxTs given at construction; as a
 * Kotlin Function1 it can be passed wherever a one-argument lambda over SmsItem is expected.
 */
package app.callguard;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
public final class BoxTimestampMatcher extends Lambda implements Function1 {
    public final int mode;
    public final long boxTs;

    public BoxTimestampMatcher(long boxTs, int mode) {
        super(1);
        this.mode = mode;
        this.boxTs = boxTs;
    }

    @Override
    public final Object invoke(Object obj) {
        // Both branches give the same Boolean answer, so mode only picks one of them; a
        // non-SmsItem argument fails the cast and a null fails the not-null check.
        switch (this.mode) {
            case 0:
                SmsItem smsItem = (SmsItem) obj;
                Intrinsics.checkNotNullParameter(smsItem, "it");
                return smsItem.boxTs == this.boxTs ? Boolean.TRUE : Boolean.FALSE;
            default:
                SmsItem item = (SmsItem) obj;
                Intrinsics.checkNotNullParameter(item, "it");
                return item.boxTs == this.boxTs;
        }
    }
}
