/*
 * Holds the fixed description of one carrier as an immutable value: its kind, display and product
 * names, hotline, an optional forward target and an activation hint. equals compares all six
 * fields, and hashCode combines the same six in the same order, so two profiles built from equal
 * values match in hash-based collections. knownForwardTarget is the one field allowed to be null:
 * equals compares it null-safely and hashCode counts null as 0.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;

public final class CarrierProfile {
    public final Carrier kind;
    public final String displayName;
    public final String productName;
    public final String officialHotline;
    /**
     * May be null when no fixed forward number is known for the carrier, as for two of the three
     * registry profiles.
     */
    public final String knownForwardTarget;
    public final String activationHint;

    public CarrierProfile(Carrier kind, String displayName, String productName, String officialHotline, String knownForwardTarget, String activationHint) {
        this.kind = kind;
        this.displayName = displayName;
        this.productName = productName;
        this.officialHotline = officialHotline;
        this.knownForwardTarget = knownForwardTarget;
        this.activationHint = activationHint;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CarrierProfile)) return false;
        CarrierProfile other2 = (CarrierProfile) other;
        // The kind is an enum, so comparing references is enough here.
        if (this.kind != other2.kind) return false;
        if (!Intrinsics.areEqual(this.displayName, other2.displayName)) return false;
        if (!Intrinsics.areEqual(this.productName, other2.productName)) return false;
        if (!Intrinsics.areEqual(this.officialHotline, other2.officialHotline)) return false;
        if (!Intrinsics.areEqual(this.knownForwardTarget, other2.knownForwardTarget)) return false;
        if (!Intrinsics.areEqual(this.activationHint, other2.activationHint)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from the kind's hash times 31. Each following string is folded in through
        // HashUtil.mixStringHash with the running value and the same multiplier.
        int result = this.kind.hashCode() * 31;
        int result2 = HashUtil.mixStringHash(this.displayName, result, 31);
        int result3 = HashUtil.mixStringHash(this.productName, result2, 31);
        int result4 = HashUtil.mixStringHash(this.officialHotline, result3, 31);
        // A null forward target adds 0 before the final multiply, matching the null-tolerant
        // comparison in equals.
        int result5 = (result4 + (this.knownForwardTarget == null ? 0 : this.knownForwardTarget.hashCode())) * 31;
        // activationHint is dereferenced without a null check, so every profile must carry a
        // non-null hint.
        return result5 + this.activationHint.hashCode();
    }

    @Override
    public final String toString() {
        return "CarrierProfile(kind=" + this.kind + ", displayName=" + this.displayName + ", productName=" + this.productName + ", officialHotline=" + this.officialHotline + ", knownForwardTarget=" + this.knownForwardTarget + ", activationHint=" + this.activationHint + ")";
    }
}
