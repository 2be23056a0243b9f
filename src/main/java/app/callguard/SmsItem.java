/*
 * Immutable record of one SMS item: the long values boxTs and ts, the strings cate, sender and
 * reason, an expireDays count, a restored flag and the body. BoxTimestampMatcher selects items by
 * boxTs alone, while equals and hashCode cover all eight fields, so two items with the same boxTs
 * can still be unequal.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;
public final class SmsItem {
    public final int expireDays;
    public final boolean restored;
    public final long boxTs;

    public final String body;

    public final String cate;

    public final String sender;

    public final String reason;
    public final long ts;

    public SmsItem(long boxTs, long ts, String cate, String sender, String reason, int expireDays, boolean restored, String body) {
        // The four strings are required non-null; a null throws before any field is set, so
        // readers never need null checks on them.
        Intrinsics.checkNotNullParameter(cate, "cate");
        Intrinsics.checkNotNullParameter(sender, "sender");
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(body, "body");
        this.boxTs = boxTs;
        this.ts = ts;
        this.cate = cate;
        this.sender = sender;
        this.reason = reason;
        this.expireDays = expireDays;
        this.restored = restored;
        this.body = body;
    }

    /**
     * Compares fields in constructor order and returns false at the first difference; strings
     * compare by content.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SmsItem)) {
            return false;
        }
        SmsItem smsItem = (SmsItem) obj;
        if (this.boxTs != smsItem.boxTs) {
            return false;
        }
        if (this.ts != smsItem.ts) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cate, smsItem.cate)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sender, smsItem.sender)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, smsItem.reason)) {
            return false;
        }
        if (this.expireDays != smsItem.expireDays) {
            return false;
        }
        if (this.restored != smsItem.restored) {
            return false;
        }
        return Intrinsics.areEqual(this.body, smsItem.body);
    }

    public final int hashCode() {
        // Hash order: boxTs, then ts, then cate, sender and reason through HashUtil.mixStringHash,
        // expireDays through HashUtil.accumulateHash, then restored and finally the body's hash,
        // each step scaled by 31.
        int outerHash = (Long.hashCode(this.ts) + Long.hashCode(this.boxTs) * 31) * 31;
        int strHash = HashUtil.mixStringHash(this.cate, outerHash, 31);
        strHash = HashUtil.mixStringHash(this.sender, strHash, 31);
        strHash = HashUtil.mixStringHash(this.reason, strHash, 31);
        int mixed = HashUtil.accumulateHash(this.expireDays, strHash, 31);
        return this.body.hashCode() + (Boolean.hashCode(this.restored) + mixed) * 31;
    }

    /**
     * The text form lists every field, including the full body.
     */
    public final String toString() {
        long boxTs = this.boxTs;
        long ts = this.ts;
        String cate = this.cate;
        String sender = this.sender;
        String reason = this.reason;
        int expireDays = this.expireDays;
        boolean restored = this.restored;
        String body = this.body;
        StringBuilder sb = new StringBuilder();
        sb.append("Item(boxTs=");
        sb.append(boxTs);
        sb.append(", ts=");
        sb.append(ts);
        sb.append(", cate=");
        sb.append(cate);
        sb.append(", sender=");
        sb.append(sender);
        sb.append(", reason=");
        sb.append(reason);
        sb.append(", expireDays=");
        sb.append(expireDays);
        sb.append(", restored=");
        sb.append(restored);
        sb.append(", body=");
        sb.append(body);
        sb.append(")");
        return sb.toString();
    }
}
