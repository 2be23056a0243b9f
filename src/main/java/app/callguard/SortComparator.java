/*
 * Comparator whose kind picks the ordering. Kind 0 sorts LogItems by descending timestamp, and
 * kind 1 sorts Pairs by their first String in ascending order. Kinds 2 and 3 sort SmsItems by
 * descending boxTs. Any other kind sorts LogItems by ascending timestamp. Descending order comes
 * from passing rhs before lhs. Operands are cast per kind, so mixing element types throws
 * ClassCastException.
 */
package app.callguard;

import java.util.Comparator;

import kotlin.Pair;

/** 多用途比较器：kind 选排序字段与方向。 */
public final class SortComparator implements Comparator {

    public final int kind;

    @Override // java.util.Comparator
    public final int compare(final Object lhs, final Object rhs) {
        switch (this.kind) {
            case 0:
                return CallHelper.compareNullable(((LogItem) rhs).timestamp, ((LogItem) lhs).timestamp);
            case 1:
                return CallHelper.compareNullable((String) ((Pair) lhs).getFirst(), (String) ((Pair) rhs).getFirst());
            case 2:
                return CallHelper.compareNullable(((SmsItem) rhs).boxTs, ((SmsItem) lhs).boxTs);
            case 3:
                return CallHelper.compareNullable(((SmsItem) rhs).boxTs, ((SmsItem) lhs).boxTs);
            default:
                return CallHelper.compareNullable(((LogItem) lhs).timestamp, ((LogItem) rhs).timestamp);
        }
    }

    public SortComparator(int kind) {
        this.kind = kind;
    }
}
