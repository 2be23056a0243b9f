/*
 * Three strictness levels, ordered from LENIENT to STRICT, with ordinals 0 to 2 in that order.
 */
package app.callguard;

public enum Strictness {
    LENIENT,
    STANDARD,
    STRICT
}
