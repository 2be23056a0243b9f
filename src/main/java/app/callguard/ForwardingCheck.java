/*
 * An immutable value that describes one USSD query: a key, a display label, the query code, and a
 * flag for whether it is a forwarding query. equals, hashCode and toString all use the four
 * fields, so two checks with the same values are interchangeable in lists and as map keys.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;

public final class ForwardingCheck {
    public final String key;
    public final String label;
    public final String queryCode;
    /**
     * Set to true for the four forwarding queries and false for call waiting in ForwardingChecks.
     */
    public final boolean isForwarding;

    public ForwardingCheck(String key, String label, String queryCode, boolean isForwarding) {
        this.key = key;
        this.label = label;
        this.queryCode = queryCode;
        this.isForwarding = isForwarding;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ForwardingCheck)) {
            return false;
        }
        ForwardingCheck other = (ForwardingCheck) o;
        String otherKey = other.key;
        // Intrinsics.areEqual is null-safe, so a null field counts as equal only to another null.
        if (!Intrinsics.areEqual(this.key, otherKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(label, other.label)) {
            return false;
        }
        if (!Intrinsics.areEqual(queryCode, other.queryCode)) {
            return false;
        }
        return isForwarding == other.isForwarding;
    }

    @Override
    public final int hashCode() {
        // The hash starts from key's hash times 31, folds in label and then queryCode through
        // HashUtil.mixStringHash, and finally adds the Boolean hash.
        int hash = key.hashCode() * 31;
        int labelHash = HashUtil.mixStringHash(label, hash, 31);
        int queryHash = HashUtil.mixStringHash(queryCode, labelHash, 31);
        return Boolean.hashCode(isForwarding) + queryHash;
    }

    @Override
    public final String toString() {
        return "ForwardingCheck(key=" + key + ", label=" + label + ", queryCode=" + queryCode + ", isForwarding=" + isForwarding + ")";
    }
}
