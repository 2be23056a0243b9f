/*
 * Holds the outcome of a judgement: a category, a readable reason, a numeric score and the list of
 * hits. The constructor rejects a null reason or null hits. equals and hashCode cover all four
 * fields, so equal verdicts also hash alike.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/** 判定结果（不可变） */
public final class Verdict {

    public final VerdictCategory category;
    public final String reason;
    public final int score;
    /**
     * The list is stored by reference, so later changes by the caller show up here and in equals
     * and hashCode.
     */
    public final List hits;

    public Verdict(VerdictCategory category, String reason, int score, List hits) {
        // Only reason and hits are checked for null; category is stored as given.
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(hits, "hits");
        this.category = category;
        this.reason = reason;
        this.score = score;
        this.hits = hits;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Verdict)) {
            return false;
        }
        Verdict y = (Verdict) o;
        VerdictCategory category = y.category;
        if (this.category != category) {
            return false;
        }
        if (!Intrinsics.areEqual(reason, y.reason)) {
            return false;
        }
        if (score != y.score) {
            return false;
        }
        // List equality compares the elements in order.
        if (!Intrinsics.areEqual(hits, y.hits)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash mirrors ForwardingCheck's scheme: category times 31, then reason and score
        // folded in through HashUtil, plus the list's hash, which depends on element order.
        int hash = category.hashCode() * 31;
        int reasonHash = HashUtil.mixStringHash(reason, hash, 31);
        int scoreHash = HashUtil.accumulateHash(score, reasonHash, 31);
        return hits.hashCode() + scoreHash;
    }

    @Override
    public final String toString() {
        return "Verdict(category=" + category + ", reason=" + reason + ", score=" + score + ", hits=" + hits + ")";
    }
}
