/*
 * Immutable record of what is stored about a number: its kind and carrier, repeat and total
 * counts, last timestamp and reply, an urgent flag and a headline. Equality, hashing and the
 * string form all cover the same nine fields, so two profiles are equal only when every field
 * matches.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;

public final class Profile {
    /**
     * number and headline may be null, and equals and hashCode both handle null for these two
     * fields.
     */
    public final String number;
    public final String kind;
    public final String carrier;
    public final int repeats;
    public final int total;
    public final long lastTs;
    public final String lastReply;
    public final boolean urgent;
    public final String headline;

    public Profile(String number, String kind, String carrier, int repeats, int total, long lastTs, String lastReply, boolean urgent, String headline) {
        // kind, carrier and lastReply are rejected here when null, which lets hashCode call their
        // hashCode directly. The counts and lastTs accept any value, including zero or negative.
        Intrinsics.checkNotNullParameter(kind, "kind");
        Intrinsics.checkNotNullParameter(carrier, "carrier");
        Intrinsics.checkNotNullParameter(lastReply, "lastReply");
        this.number = number;
        this.kind = kind;
        this.carrier = carrier;
        this.repeats = repeats;
        this.total = total;
        this.lastTs = lastTs;
        this.lastReply = lastReply;
        this.urgent = urgent;
        this.headline = headline;
    }

    @Override
    public final boolean equals(java.lang.Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Profile)) {
            return false;
        }
        Profile profile = (Profile) other;
        // Fields are compared in declaration order and the first mismatch returns false. Strings
        // go through Intrinsics.areEqual, which treats two nulls as equal.
        if (!Intrinsics.areEqual(this.number, profile.number)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.kind, profile.kind)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.carrier, profile.carrier)) {
            return false;
        }
        if (this.repeats != profile.repeats) {
            return false;
        }
        if (this.total != profile.total) {
            return false;
        }
        if (this.lastTs != profile.lastTs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastReply, profile.lastReply)) {
            return false;
        }
        if (this.urgent != profile.urgent) {
            return false;
        }
        if (!Intrinsics.areEqual(this.headline, profile.headline)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null number or headline hashes as 0, as equals treats two nulls as equal.
        int result = java.util.Objects.hashCode(this.number);
        return (((((((((((((((result * 31) + this.kind.hashCode()) * 31) + this.carrier.hashCode()) * 31) + Integer.hashCode(this.repeats)) * 31) + Integer.hashCode(this.total)) * 31) + Long.hashCode(this.lastTs)) * 31) + this.lastReply.hashCode()) * 31) + Boolean.hashCode(this.urgent)) * 31) + java.util.Objects.hashCode(this.headline);
    }

    @Override
    public final String toString() {
        // repeats is printed under the label repeats24h, so log output shows that name rather than
        // the field name.
        return "Profile(number=" + this.number + ", kind=" + this.kind + ", carrier=" + this.carrier + ", repeats24h=" + this.repeats + ", total=" + this.total + ", lastTs=" + this.lastTs + ", lastReply=" + this.lastReply + ", urgent=" + this.urgent + ", headline=" + this.headline + ")";
    }
}
