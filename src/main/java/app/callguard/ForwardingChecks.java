/*
 * Defines the fixed set of five USSD checks in a static initializer. ALL_CHECKS holds them in this
 * order: unconditional, no reply, unreachable, busy, then call waiting. BUSY and CALL_WAITING are
 * also exposed as named fields. The first four are forwarding queries; call waiting is flagged as
 * not forwarding.
 */
package app.callguard;

import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ForwardingChecks {
    public static final ForwardingCheck BUSY;
    public static final ForwardingCheck CALL_WAITING;
    /**
     * The list index follows the array: 0 is unconditional and 4 is call waiting.
     */
    public static final List ALL_CHECKS;

    static {
        ForwardingCheck[] checks = new ForwardingCheck[5];
        checks[0] = new ForwardingCheck("unconditional", "无条件转移", "*#21#", true);
        checks[1] = new ForwardingCheck("no_reply", "无人应答转移", "*#61#", true);
        checks[2] = new ForwardingCheck("unreachable", "无法接通转移", "*#62#", true);
        BUSY = new ForwardingCheck("busy", "遇忙转移", "*#67#", true);
        CALL_WAITING = new ForwardingCheck("call_waiting", "呼叫等待", "*#43#", false);
        // The named fields go into the array, so ALL_CHECKS holds the same instances as BUSY and
        // CALL_WAITING.
        checks[3] = BUSY;
        checks[4] = CALL_WAITING;
        ALL_CHECKS = CollectionsKt.listOf(checks);
        ArrayList forwardingChecks = new ArrayList<>();
        Iterator iterator = ALL_CHECKS.iterator();
        while (iterator.hasNext()) {
            Object item;
            Object next = item = iterator.next();
            if (((ForwardingCheck) item).isForwarding) {
                forwardingChecks.add(next);
            }
        }
    }
}
