/*
 * Holds the snapshots from one forwarding self-check together with the carrier name and check
 * time, and renders them as a four-line text summary. summary looks up the BUSY and CALL_WAITING
 * snapshots through findCheck, describes each from its state, then lists the other forwarding
 * checks found ACTIVE. Equality, hash and string form also treat a fixed sim label as part of the
 * value.
 */
package app.callguard;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ForwardingSelfCheckReport {
    public final long checkedAt;

    public final String carrierName;

    /**
     * Snapshots in the order given; since findCheck returns the first match, a duplicate key
     * shadows later entries.
     */
    public final List checks;

    public ForwardingSelfCheckReport(String carrierName, long checkedAt, List checks) {
        this.carrierName = carrierName;
        this.checkedAt = checkedAt;
        this.checks = checks;
    }

    /**
     * Linear search by check key, returning the first matching snapshot or null when none matches;
     * snapshots whose key is null never match.
     */
    public final ForwardingSnapshot findCheck(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Iterator it = this.checks.iterator();
        while (it.hasNext()) {
            ForwardingSnapshot forwardingSnapshot = (ForwardingSnapshot) it.next();
            String checkKey = forwardingSnapshot.check.key;
            if (checkKey != null && checkKey.equals(key)) {
                return forwardingSnapshot;
            }
        }
        return null;
    }

    public final String summary() {
        String busyLine;
        String busyText;
        String waitingLine;
        // The busy line distinguishes a missing BUSY check, INACTIVE, ACTIVE with its target
        // appended after an arrow, ACTIVE with no target read, and any other state such as
        // UNKNOWN.
        ForwardingSnapshot forwardingSnapshot = findCheck(ForwardingChecks.BUSY.key);
        if (forwardingSnapshot == null) {
            busyLine = "\u9047\u5fd9\u8f6c\u79fb\uff1a\u672a\u67e5\u8be2";
        } else if (forwardingSnapshot.state == ForwardingState.INACTIVE) {
            busyLine = "\u9047\u5fd9\u8f6c\u79fb\uff1a\u5df2\u5173\u95ed";
        } else if (forwardingSnapshot.state == ForwardingState.ACTIVE) {
            if (forwardingSnapshot.target != null) {
                busyText = "\u9047\u5fd9\u8f6c\u79fb\uff1a\u5df2\u5f00\u542f \u2192 ";
                busyLine = busyText + forwardingSnapshot.target;
            } else {
                busyText = "\u9047\u5fd9\u8f6c\u79fb\uff1a\u56de\u663e\u663e\u793a\u5df2\u5f00\u542f\uff0c\u4f46\u6ca1\u8bfb\u5230\u76ee\u6807\u53f7";
                busyLine = busyText;
            }
        } else if (forwardingSnapshot.state == ForwardingState.ACTIVE) {
            busyText = "\u9047\u5fd9\u8f6c\u79fb\uff1a\u56de\u663e\u663e\u793a\u5df2\u5f00\u542f\uff0c\u4f46\u6ca1\u8bfb\u5230\u76ee\u6807\u53f7";
            busyLine = busyText;
        } else {
            busyText = "\u9047\u5fd9\u8f6c\u79fb\uff1a\u65e0\u6cd5\u786e\u8ba4";
            busyLine = busyText;
        }
        ForwardingSnapshot waitingCheck = findCheck(ForwardingChecks.CALL_WAITING.key);
        // A missing CALL_WAITING check gives a null state, which falls through to the same text as
        // UNKNOWN.
        ForwardingState state = waitingCheck != null ? waitingCheck.state : null;
        if (state == ForwardingState.ACTIVE) {
            waitingLine = "\u547c\u53eb\u7b49\u5f85\uff1a\u5df2\u5f00\u542f\uff08\u53ef\u80fd\u538b\u5236\u9047\u5fd9\u8f6c\u79fb\uff0c\u5efa\u8bae\u5173\u95ed\uff09";
        } else {
            waitingLine = state == ForwardingState.INACTIVE ? "\u547c\u53eb\u7b49\u5f85\uff1a\u5df2\u5173\u95ed" : "\u547c\u53eb\u7b49\u5f85\uff1a\u65e0\u6cd5\u786e\u8ba4";
        }
        ArrayList enabled = new ArrayList();
        Iterator it = this.checks.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            ForwardingSnapshot snapshot = (ForwardingSnapshot) next;
            // Keeps forwarding checks whose state is ACTIVE, leaving out BUSY because it already
            // has its own line.
            if (snapshot.check.isForwarding && !Intrinsics.areEqual(snapshot.check.key, ForwardingChecks.BUSY.key) && snapshot.state == ForwardingState.ACTIVE) {
                enabled.add(next);
            }
        }
        // Matches are joined with the separator and no limit (-1), so none are truncated, each
        // rendered through ReportFormatter.holderItem; when none were found a fixed fallback line
        // is used instead.
        String othersLine = enabled.isEmpty() ? "\u5176\u4ed6\u547c\u8f6c\uff1a\u672a\u53d1\u73b0\u5f00\u542f\u9879" : "\u5176\u4ed6\u547c\u8f6c\uff1a" + CollectionsKt.joinToString(enabled, "\u3001", "", "", -1, "...", ReportFormatter.holderItem) + "\u5df2\u5f00\u542f";
        // The result is the header with carrierName, then the busy, waiting and others lines,
        // joined by "\n".
        return "\u672c\u673a \u00b7 " + this.carrierName + "\n" + busyLine + "\n" + waitingLine + "\n" + othersLine;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ForwardingSelfCheckReport)) {
            return false;
        }
        ForwardingSelfCheckReport forwardingSelfCheckReport = (ForwardingSelfCheckReport) obj;
        // the sim label is fixed, so it always matches
        if (!"\u672c\u673a".equals("\u672c\u673a")) {
            return false;
        }
        // After the fixed label, compares carrierName null-tolerantly, then checkedAt, then the
        // checks lists element by element.
        if (!Intrinsics.areEqual(this.carrierName, forwardingSelfCheckReport.carrierName)) {
            return false;
        }
        if (this.checkedAt != forwardingSelfCheckReport.checkedAt) {
            return false;
        }
        return Intrinsics.areEqual(this.checks, forwardingSelfCheckReport.checks);
    }

    public final int hashCode() {
        // 26201138 is the hash of the fixed sim label "\u672c\u673a" times 31
        int strHash = HashUtil.mixStringHash(this.carrierName, 26201138, 31);
        return this.checks.hashCode() + ((strHash + Long.hashCode(this.checkedAt)) * 31);
    }

    public final String toString() {
        return "ForwardingSelfCheckReport(simLabel=\u672c\u673a, carrierName=" + this.carrierName + ", checkedAt=" + this.checkedAt + ", checks=" + this.checks + ")";
    }
}
