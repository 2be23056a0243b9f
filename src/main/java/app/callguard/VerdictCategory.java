/*
 * The four categories a Verdict can carry: pass, spam, fraud, or held for review.
 */
package app.callguard;

public enum VerdictCategory {
    PASS,
    SPAM,
    FRAUD,
    REVIEW
}
