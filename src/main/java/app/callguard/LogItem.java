/*
 * Immutable value record of one log entry with nine fields, with equality and hashing over all of
 * them and a readable toString. The two shorter constructors fill in defaults and delegate to the
 * full one. The full constructor rejects null for every String field through Kotlin null checks.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;

public final class LogItem {
    public final long timestamp;
    public final java.lang.String number;
    public final java.lang.String channel;
    /**
     * Both shorter constructors pass 0 here; only the full constructor sets seconds.
     */
    public final int seconds;
    public final java.lang.String text;
    public final boolean success;
    public final java.lang.String audio;
    public final java.lang.String itemName;
    public final java.lang.String source;

    public LogItem(long timestamp, java.lang.String number, java.lang.String channel, int seconds, java.lang.String text, boolean success,
                   java.lang.String audio, java.lang.String name, java.lang.String source) {
        // A null String argument throws here, before any field is assigned.
        Intrinsics.checkNotNullParameter(number, "number");
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(audio, "audio");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(source, "src");
        this.timestamp = timestamp;
        this.number = number;
        this.channel = channel;
        this.seconds = seconds;
        this.text = text;
        this.success = success;
        this.audio = audio;
        this.itemName = name;
        this.source = source;
    }

    /** seconds 0, audio, name and source empty: a plain message-log entry. */
    public LogItem(long timestamp, java.lang.String number, java.lang.String channel, java.lang.String text, boolean success) {
        this(timestamp, number, channel, 0, text, success, "", "", "");
    }

    /**
     * Mask bits 64, 128 and 256 replace audio, name and source with empty strings, whatever was
     * passed. For example, mask 192 (64 | 128) keeps only source from the arguments. Other bits
     * have no effect, and seconds is always 0.
     */
    public LogItem(long timestamp, java.lang.String number, java.lang.String channel, java.lang.String text, boolean success,
                   java.lang.String audio, java.lang.String name, java.lang.String source, int mask) {
        this(timestamp, number, channel, 0, text, success, (mask & 64) != 0 ? "" : audio,
                (mask & 128) != 0 ? "" : name, (mask & 256) != 0 ? "" : source);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LogItem)) return false;
        final LogItem logItem = (LogItem) obj;
        // All nine fields must match: numbers and the boolean compare by value, Strings by content
        // through Intrinsics.areEqual.
        if (timestamp != logItem.timestamp) return false;
        return Intrinsics.areEqual(number, logItem.number)
                && Intrinsics.areEqual(channel, logItem.channel)
                && seconds == logItem.seconds
                && Intrinsics.areEqual(text, logItem.text)
                && success == logItem.success
                && Intrinsics.areEqual(audio, logItem.audio)
                && Intrinsics.areEqual(itemName, logItem.itemName)
                && Intrinsics.areEqual(source, logItem.source);
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with factor 31 in declaration order through the HashUtil
        // helpers, and source is added last without a multiply. The fields hashed are the same
        // ones equals compares, so equal items get equal hashes.
        int h = Long.hashCode(timestamp) * 31;
        h = HashUtil.mixStringHash(number, h, 31);
        h = HashUtil.mixStringHash(channel, h, 31);
        h = HashUtil.accumulateHash(seconds, h, 31);
        h = HashUtil.mixStringHash(text, h, 31);
        h = (Boolean.hashCode(success) + h) * 31;
        h = HashUtil.mixStringHash(audio, h, 31);
        h = HashUtil.mixStringHash(itemName, h, 31);
        return source.hashCode() + h;
    }

    @Override
    public final java.lang.String toString() {
        // The text uses short labels (ts, sec, ok, src) and the prefix Item, so log output does
        // not show LogItem or the full field names.
        return "Item(ts=" + timestamp + ", number=" + number + ", channel=" + channel + ", sec=" + seconds + ", text=" + text + ", ok=" + success + ", audio=" + audio + ", name=" + itemName + ", src=" + source + ")";
    }
}
