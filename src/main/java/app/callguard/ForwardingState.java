/*
 * Outcome of classifying a forwarding reply; UNKNOWN covers failed queries and unmatched text.
 */
package app.callguard;

public enum ForwardingState {
    ACTIVE, INACTIVE, UNKNOWN
}
