/*
 * Passes a MediaPlayer completion event to an optional no-argument callback and ignores the player
 * itself.
 */
package app.callguard;

import android.media.MediaPlayer;

import kotlin.jvm.functions.Function0;

/**
 * MediaPlayer 播放结束时调用传入的回调（可为空）。
 */
public final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final Function0 listener;

    public CompletionForwarder(Function0 listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        int i = this.kind;
        Function0 callback = this.listener;
        // Both branches run identical steps, so kind has no effect on the outcome; a null listener
        // makes completion a no-op.
        switch (i) {
            case 0:
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            default:
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
        }
    }
}
