/*
 * Result of one forwarding check: the check queried, the state classified from its reply, an
 * optional target number, the trimmed reply text and whether the query got through.
 * ForwardingReplyParser.classifyReply builds these, and ForwardingSelfCheckReport collects them
 * and reads check.key, state and target. Value equality covers all five fields.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;
public final class ForwardingSnapshot {
    /**
     * Set by classifyReply only for a forwarding check resolved ACTIVE in which a normalized
     * number of at least five characters was found; null otherwise.
     */
    public final String target;

    public final ForwardingState state;

    public final ForwardingCheck check;

    public final String rawReply;
    /**
     * When built by classifyReply, false always comes with UNKNOWN state and a null target.
     */
    public final boolean transportOk;

    public ForwardingSnapshot(ForwardingCheck check, ForwardingState state, String target, String rawReply, boolean transportOk) {
        Intrinsics.checkNotNullParameter(check, "check");
        Intrinsics.checkNotNullParameter(rawReply, "rawReply");
        this.check = check;
        this.state = state;
        this.target = target;
        this.rawReply = rawReply;
        this.transportOk = transportOk;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ForwardingSnapshot)) {
            return false;
        }
        ForwardingSnapshot forwardingSnapshot = (ForwardingSnapshot) obj;
        if (!Intrinsics.areEqual(this.check, forwardingSnapshot.check)) {
            return false;
        }
        if (this.state != forwardingSnapshot.state) {
            return false;
        }
        if (!Intrinsics.areEqual(this.target, forwardingSnapshot.target)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rawReply, forwardingSnapshot.rawReply)) {
            return false;
        }
        return this.transportOk == forwardingSnapshot.transportOk;
    }

    public final int hashCode() {
        int checkHash = this.check.hashCode() * 31;
        int stateHash = (this.state.hashCode() + checkHash) * 31;
        String target = this.target;
        // A null target contributes 0 to the hash, consistent with equals treating two null
        // targets as equal.
        int targetHash = (stateHash + (target == null ? 0 : target.hashCode())) * 31;
        int strHash = HashUtil.mixStringHash(this.rawReply, targetHash, 31);
        return Boolean.hashCode(this.transportOk) + strHash;
    }

    public final String toString() {
        ForwardingCheck check = this.check;
        ForwardingState state = this.state;
        String target = this.target;
        String rawReply = this.rawReply;
        boolean transportOk = this.transportOk;
        StringBuilder sb = new StringBuilder();
        sb.append("ForwardingSnapshot(check=");
        sb.append(check);
        sb.append(", state=");
        sb.append(state);
        sb.append(", target=");
        sb.append(target);
        sb.append(", rawReply=");
        sb.append(rawReply);
        sb.append(", transportOk=");
        sb.append(transportOk);
        sb.append(")");
        return sb.toString();
    }
}
