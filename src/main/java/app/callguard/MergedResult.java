/*
 * Holds the three outputs of a merge, a map of numbers plus a stats list and an errors list, with
 * value equality over all three. The constructor stores the given collections themselves rather
 * than copies.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class MergedResult {
    public final java.util.Map numbers;
    public final java.util.List stats;
    public final java.util.List errors;

    public MergedResult(LinkedHashMap numbers, ArrayList stats, ArrayList errors) {
        this.numbers = numbers;
        this.stats = stats;
        this.errors = errors;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MergedResult)) return false;

        MergedResult b = (MergedResult) other;

        if (!Intrinsics.areEqual(this.numbers, b.numbers)) return false;
        if (!Intrinsics.areEqual(this.stats, b.stats)) return false;
        if (!Intrinsics.areEqual(this.errors, b.errors)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Produces (numbers.hashCode() * 31 + stats.hashCode()) * 31 + errors.hashCode(). A null
        // field throws here, although equals accepts nulls.
        int result = 0;
        int m = 31;
        result = (result + this.numbers.hashCode()) * m;
        result = (result + this.stats.hashCode()) * m;
        result = result + this.errors.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "Merged(numbers=" + this.numbers + ", stats=" + this.stats + ", errors=" + this.errors + ")";
    }
}
