/*
 * Enumerates three forwarding states, MANUAL, CARRIER_DEFAULT and MISSING, with no data or
 * behavior attached.
 */
package app.callguard;

public enum ForwardStatus {
    MANUAL,
    CARRIER_DEFAULT,
    MISSING
}
