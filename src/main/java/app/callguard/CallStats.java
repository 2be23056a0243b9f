/*
 * Immutable value holder for four call counters (today, month, total and fraudRatio) with value
 * equality, so two instances holding the same four numbers are equal and hash alike.
 */
package app.callguard;

public final class CallStats {
    public final int fraudRatio;
    public final int month;
    public final int today;
    public final int total;

    public CallStats(int today, int month, int total, int fraudRatio) {
        this.today = today;
        this.month = month;
        this.total = total;
        this.fraudRatio = fraudRatio;
    }

    /**
     * Compares all four counters in turn and returns false at the first mismatch.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CallStats)) {
            return false;
        }
        CallStats callStats = (CallStats) obj;
        if (this.today != callStats.today) {
            return false;
        }
        if (this.month != callStats.month) {
            return false;
        }
        if (this.total != callStats.total) {
            return false;
        }
        return this.fraudRatio == callStats.fraudRatio;
    }

    public final int hashCode() {
        // The hash is built in field order: today's hash times 31, then month and total folded in
        // through HashUtil.accumulateHash with multiplier 31, and fraudRatio's hash added last, so
        // swapping two counters generally changes the hash.
        int todayHash = Integer.hashCode(this.today) * 31;
        int monthHash = HashUtil.accumulateHash(this.month, todayHash, 31);
        int totalHash = HashUtil.accumulateHash(this.total, monthHash, 31);
        return Integer.hashCode(this.fraudRatio) + totalHash;
    }

    public final String toString() {
        int today = this.today;
        int month = this.month;
        int total = this.total;
        int fraudRatio = this.fraudRatio;
        StringBuilder sb = new StringBuilder();
        sb.append("Stats(today=");
        sb.append(today);
        sb.append(", month=");
        sb.append(month);
        sb.append(", total=");
        sb.append(total);
        sb.append(", fraudRatio=");
        sb.append(fraudRatio);
        sb.append(")");
        return sb.toString();
    }
}
