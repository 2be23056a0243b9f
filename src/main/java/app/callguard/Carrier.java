/*
 * Enumerates three named mobile carriers plus an UNKNOWN value.
 */
package app.callguard;

public enum Carrier {
    CHINA_MOBILE,
    CHINA_UNICOM,
    CHINA_TELECOM,
    UNKNOWN;

    Carrier() {
    }
}
