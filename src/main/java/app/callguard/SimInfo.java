/*
 * Value type for one SIM card's subscription id, slot, carrier name and number, with equality over
 * all four fields and a readable toString.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;
public final class SimInfo {
    public final int slot;
    public final int subId;
    public final String carrier;
    public final String number;

    /**
     * The constructor takes subId before slot, the reverse of the field order, so callers must
     * pass arguments in this order.
     */
    public SimInfo(int subId, int slot, String carrier, String number) {
        this.subId = subId;
        this.slot = slot;
        this.carrier = carrier;
        this.number = number;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SimInfo)) return false;

        SimInfo b = (SimInfo) other;
        if (this.subId != b.subId) return false;
        if (this.slot != b.slot) return false;
        if (!Intrinsics.areEqual(this.carrier, b.carrier)) return false;
        if (!Intrinsics.areEqual(this.number, b.number)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        int result = 0;
        int m = 31;
        result = (result + Integer.hashCode(this.subId)) * m;
        result = HashUtil.accumulateHash(this.slot, result, m);
        result = HashUtil.mixStringHash(this.carrier, result, m);
        // number.hashCode() is called directly, so a null number throws here even though equals
        // accepts it.
        result = result + this.number.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "Sim(subId=" + this.subId + ", slot=" + this.slot + ", carrier=" + this.carrier + ", number=" + this.number + ")";
    }
}
