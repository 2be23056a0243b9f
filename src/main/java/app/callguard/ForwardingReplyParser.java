/*
 * Turns the text reply to a call-forwarding query into a ForwardingSnapshot. classifyReply trims
 * the reply and, when the transport succeeded, lowercases it and searches it for entries of
 * INACTIVE_KEYWORDS and ACTIVE_KEYWORDS to pick a ForwardingState. For a forwarding check that
 * resolves to ACTIVE, it also scans the trimmed reply with PHONE_PATTERN for a target number. The
 * keyword lists and the pattern are static and shared by every call.
 */
package app.callguard;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class ForwardingReplyParser {

    /**
     * Substrings meaning the service is off; they are checked before ACTIVE_KEYWORDS, so a reply
     * such as "forwarding inactive" becomes INACTIVE even though it also contains "active".
     */
    public static final List INACTIVE_KEYWORDS = CollectionsKt.listOf(new String[]{
            "\u672a\u6fc0\u6d3b", "\u672a\u88ab\u6fc0\u6d3b", "\u672a\u542f\u7528", "\u672a\u88ab\u542f\u7528", "\u672a\u8bbe\u7f6e",
            "\u672a\u5f00\u542f", "\u5df2\u505c\u7528", "\u5df2\u5173\u95ed", "\u5df2\u53d6\u6d88", "\u65e0\u8f6c\u79fb",
            "\u6ca1\u6709\u8f6c\u79fb", "\u672a\u529e\u7406", "deactivated", "disabled", "inactive", "not active",
            "not enabled", "not forwarded", "no forwarding"
    });

    /**
     * Substrings meaning the service is on; the English entries are lowercase to match the
     * lowercased reply, and because "active" and "enabled" also sit inside "inactive" and "not
     * enabled", this list only decides the state when no inactive keyword matched.
     */
    public static final List ACTIVE_KEYWORDS = CollectionsKt.listOf(new String[]{
            "\u5df2\u6fc0\u6d3b", "\u5df2\u542f\u7528", "\u5df2\u8bbe\u7f6e", "\u5df2\u5f00\u542f", "\u6b63\u5728\u4f7f\u7528",
            "\u5df2\u751f\u6548", "\u8f6c\u79fb\u81f3", "\u8f6c\u63a5\u5230", "\u547c\u8f6c\u5230", "\u8f6c\u53d1\u5230",
            "forwarding to", "forwarded to", "active", "enabled"
    });

    /**
     * Matches a run of digits, spaces, parentheses and hyphens that starts and ends with a digit,
     * is at least five characters long, may carry a "+86" prefix with an optional space or hyphen,
     * and has no digit directly before or after it; for example "+86 10-1234-5678" matches whole.
     */
    public static final Regex PHONE_PATTERN =
            new Regex("(?<![0-9])(?:\\+?86[\\s-]?)?[0-9][0-9\\s()-]{3,}[0-9](?![0-9])");

    public static ForwardingSnapshot classifyReply(ForwardingCheck check, String rawReply, boolean transportOk) {
        Intrinsics.checkNotNullParameter(check, "check");
        Intrinsics.checkNotNullParameter(rawReply, "rawReply");
        // The trimmed reply is what the snapshot keeps as rawReply and what the phone search runs
        // over; keyword matching uses a further lowercased copy.
        String reply = StringsKt.trim(rawReply).toString();
        ForwardingState state = ForwardingState.UNKNOWN;
        // A failed transport yields UNKNOWN with no target and transportOk false, without looking
        // at the text.
        if (!transportOk) {
            return new ForwardingSnapshot(check, state, null, reply, false);
        }
        // Strips one leading marker of each of two kinds, in that order, then lowercases with
        // Locale.ROOT so the English keywords match regardless of case and device locale.
        String lowered = StringsKt.trim(StringsKt.removePrefix(StringsKt.removePrefix(reply, "\u2705"), "\u274c")).toString().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowered, "toLowerCase(...)");
        List inactiveKeywords = INACTIVE_KEYWORDS;
        boolean matchesInactive = false;
        if (!(inactiveKeywords instanceof Collection) || !inactiveKeywords.isEmpty()) {
            Iterator it = inactiveKeywords.iterator();
            while (true) {
                if (it.hasNext()) {
                    String keyword = (String) it.next();
                    boolean contains = StringsKt.contains(lowered, (String) keyword, false);
                    if (contains) {
                        matchesInactive = true;
                        break;
                    }
                } else {
                    matchesInactive = false;
                    break;
                }
            }
        }
        List activeKeywords = ACTIVE_KEYWORDS;
        boolean matchesActive = false;
        if (!(activeKeywords instanceof Collection) || !activeKeywords.isEmpty()) {
            Iterator it = activeKeywords.iterator();
            while (true) {
                if (it.hasNext()) {
                    String keyword = (String) it.next();
                    boolean contains = StringsKt.contains(lowered, (String) keyword, false);
                    if (contains) {
                        matchesActive = true;
                        break;
                    }
                } else {
                    matchesActive = false;
                    break;
                }
            }
        }
        ForwardingState parsedState = ForwardingState.ACTIVE;
        // INACTIVE takes precedence, ACTIVE comes next, and a reply matching neither list stays
        // UNKNOWN.
        ForwardingState resolvedState = matchesInactive ? ForwardingState.INACTIVE : (matchesActive ? parsedState : state);
        String target = null;
        // A target is only sought for forwarding checks resolved ACTIVE; in every other case it
        // stays null.
        if (check.isForwarding && resolvedState == parsedState) {
            Regex phonePattern = PHONE_PATTERN;
            phonePattern.getClass();
            if (0 > reply.length()) {
                throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + reply.length());
            }
            // phone-like matches, normalized and without nulls; the first one of at least 5 chars is the target
            DeferredAction finder = new DeferredAction(phonePattern, reply, 0);
            Sequence mapped1 = SequencesKt.<MatchResult>generateSequence(finder, MatchResult::next);
            ReportFormatter groupMapper = ReportFormatter.matchTrim;
            Sequence mapped2 = SequencesKt.map(mapped1, groupMapper);
            ProxyCallback normalizedSeq = new ProxyCallback(CarrierRegistry.INSTANCE, CarrierRegistry.class, "normalizeTarget", "normalizeTarget(Ljava/lang/String;)Ljava/lang/String;");
            Sequence mapped3 = SequencesKt.map(mapped2, normalizedSeq);
            Sequence filtered = SequencesKt.filterNotNull(mapped3);
            Iterator iterator = filtered.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Object candidate = iterator.next();
                    String value = (String) candidate;
                    if (value.length() >= 5) {
                        target = value;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return new ForwardingSnapshot(check, resolvedState, target, reply, true);
    }
}
