/*
 * Outcome of a send attempt: whether it was sent, a reason string and the text involved, with
 * value equality over all three fields.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;
public final class SendResult {
    public final boolean sent;

    public final String reason;

    public final String text;

    /**
     * Shorthand for a failure: sent is false and text is empty, leaving only the reason.
     */
    public SendResult(String reason) {
        this(reason, "", false);
    }

    public SendResult(String reason, String text, boolean sent) {
        // Both strings are required non-null and the check throws otherwise, so an absent text is
        // represented as "" rather than null.
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(text, "text");
        this.sent = sent;
        this.reason = reason;
        this.text = text;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SendResult)) {
            return false;
        }
        SendResult sendResult = (SendResult) obj;
        if (this.sent != sendResult.sent) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, sendResult.reason)) {
            return false;
        }
        return Intrinsics.areEqual(this.text, sendResult.text);
    }

    public final int hashCode() {
        // The hash starts from sent times 31, folds in reason through HashUtil.mixStringHash with
        // multiplier 31, then adds the hash of text.
        return this.text.hashCode() + HashUtil.mixStringHash(this.reason, Boolean.hashCode(this.sent) * 31, 31);
    }

    public final String toString() {
        boolean sent = this.sent;
        String reason = this.reason;
        String text = this.text;
        StringBuilder sb = new StringBuilder();
        sb.append("Result(sent=");
        sb.append(sent);
        sb.append(", reason=");
        sb.append(reason);
        sb.append(", text=");
        sb.append(text);
        sb.append(")");
        return sb.toString();
    }
}
