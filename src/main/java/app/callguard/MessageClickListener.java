/*
 * Opens the detail screen for one message when its row is tapped, forwarding the number, time,
 * duration, transcript and source captured when the listener was built.
 */
package app.callguard;

import android.content.Intent;
import android.view.View;

import com.lanrodor.app.MessageCenterActivity;
import com.lanrodor.app.MessageDetailActivity;

public final class MessageClickListener implements View.OnClickListener {
    public final MessageCenterActivity activity;
    public final String itemNumber;
    public final long timestamp;
    public final int seconds;
    public final String transcript;
    public final String source;

    /**
     * Each row gets its own instance, so the values are fixed per item, and a later change to the
     * list does not alter what an existing listener sends.
     */
    public MessageClickListener(MessageCenterActivity activity, String itemNumber, long timestamp, int seconds, String transcript, String source) {
        this.activity = activity;
        this.itemNumber = itemNumber;
        this.timestamp = timestamp;
        this.seconds = seconds;
        this.transcript = transcript;
        this.source = source;
    }

    @Override
    public final void onClick(View view) {
        MessageCenterActivity activity = this.activity;
        long ts = this.timestamp;
        int sec = this.seconds;
        String text = this.transcript;
        String src = this.source;
        // The five extras use short string keys; any reader of this intent has to use the same
        // keys to get the values back.
        Intent intent = new Intent(activity, MessageDetailActivity.class);
        intent.putExtra("number", this.itemNumber);
        intent.putExtra("ts", ts);
        intent.putExtra("sec", sec);
        intent.putExtra("transcript", text);
        intent.putExtra("src", src);
        activity.startActivity(intent);
    }
}
