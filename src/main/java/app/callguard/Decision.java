/*
 * Holds the outcome of classifying a call: its channel, three flags for letting it ring, silencing
 * it or rejecting it, and a reason string. It is an immutable value with field-by-field equality,
 * so two decisions with the same channel, flags and reason compare equal and hash alike.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;

public final class Decision {
    public final CallChannel channel;
    public final boolean allow;
    public final boolean silence;
    public final boolean reject;
    public final String reason;

    public Decision(CallChannel channel, boolean allow, boolean silence, boolean reject, String reason) {
        // Only reason is required to be non-null here; channel is not checked.
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.channel = channel;
        this.allow = allow;
        this.silence = silence;
        this.reject = reject;
        this.reason = reason;
    }

    @Override
    public final boolean equals(java.lang.Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Decision)) {
            return false;
        }
        Decision decision = (Decision) other;
        if (this.channel != decision.channel) {
            return false;
        }
        if (this.allow != decision.allow) {
            return false;
        }
        if (this.silence != decision.silence) {
            return false;
        }
        if (this.reject != decision.reject) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, decision.reason)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Standard fold over all five fields in declaration order, multiplying by 31 at each step.
        // The enum's hash is identity-based, so results differ between process runs and should not
        // be stored.
        int result = this.channel.hashCode();
        return (((((((result * 31) + Boolean.hashCode(this.allow)) * 31) + Boolean.hashCode(this.silence)) * 31) + Boolean.hashCode(this.reject)) * 31) + this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return "Decision(channel=" + this.channel + ", allow=" + this.allow + ", silence=" + this.silence + ", reject=" + this.reject + ", reason=" + this.reason + ")";
    }
}
