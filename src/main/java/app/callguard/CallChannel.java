/*
 * Categories a call can be placed in, carried by Decision.channel.
 */
package app.callguard;

public enum CallChannel {
    DIRECT,
    KNOCK,
    EMERGENCY,
    HIGH_RISK,
    BLOCK,
    URGENT
}
