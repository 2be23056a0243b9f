/*
 * Seeds knock log entries through CallHelper and drives MessageCenterActivity and
 * MessageDetailActivity. The message center tests approve, reject and reply, each of which sets an
 * apply status and a list or SMS side effect. Clicking a message opens its details with number, ts
 * and sec extras. The detail tests call back, play the recording, toggle the blacklist and
 * whitelist, and delete one entry.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;

import app.callguard.CallHelper;
import app.callguard.CallRules;
import app.callguard.LogItem;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** J14 the message center's applications, J15 one message's details. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every entry is a 12-second KNOCK from source "CALL". An empty audio path means no recording;
     * the detail test passes a real file.
     */
    private void knock(long ts, String number, String text, String audio) {
        CallHelper.appendKnockLog(app, new LogItem(ts, number, "KNOCK", 12, text, false, audio, "", "CALL"));
    }

    @Test
    public void approveRejectAndReplyToApplications() {
        knock(1000L, "13900001111", "我是快递", "");
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        assertTrue(TestUi.find(center.listBox, "我是快递") != null);
        // Approving whitelists the caller and records "已通过" as its apply status.
        TestUi.click(center, "通过");
        assertTrue(CallHelper.isWhitelisted(app, "13900001111"));
        assertEquals("已通过", CallHelper.getApplyStatus(app, "13900001111"));

        knock(2000L, "13900002222", "推销保险", "");
        // The list is redrawn after each append, so the new entry's buttons exist before they are
        // clicked.
        center.renderList();
        TestUi.click(center, "拒绝");
        assertTrue(CallRules.isBlacklisted(app, "13900002222"));
        assertEquals("已拒绝", CallHelper.getApplyStatus(app, "13900002222"));

        knock(3000L, "13900003333", "回个电话", "");
        center.renderList();
        // Replying sends an SMS to the caller and records "已回复".
        TestUi.click(center, "回复");
        assertEquals("13900003333", shadowOf(app.getSystemService(SmsManager.class)).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("已回复", CallHelper.getApplyStatus(app, "13900003333"));

        // Clicking the message text opens the details with the entry's ts and its 12-second length
        // as extras.
        TestUi.click(center, "回个电话");
        Intent detail = shadowOf(center).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("13900003333", detail.getStringExtra("number"));
        assertEquals(3000L, detail.getLongExtra("ts", 0));
        assertEquals(12, detail.getIntExtra("sec", 0));
    }

    @Test
    public void detailActionsOnOneMessage() throws Exception {
        File audio = new File(app.getFilesDir(), "voice_1.amr");
        // A non-empty file is written so the audio path exists on disk.
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[2048]);
        }
        // Registering media info for the path lets ShadowMediaPlayer prepare and play it; 8100 is
        // the duration in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(8100, 0));
        knock(5000L, "13900004444", "有急事找你", audio.getAbsolutePath());
        knock(6000L, "13900005555", "另一条", "");
        // The extras are the ones the message center puts on a detail intent.
        Intent intent = new Intent(app, MessageDetailActivity.class).putExtra("number", "13900004444").putExtra("ts", 5000L)
                .putExtra("sec", 12).putExtra("transcript", "有急事找你").putExtra("src", "CALL");
        MessageDetailActivity d = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();

        TestUi.click(d, "回拨");
        // Calling back places an outgoing call through TelecomManager instead of starting a dialer
        // activity.
        assertEquals("tel:13900004444", shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().get(0).address.toString());
        TestUi.click(d, "▶ 播放录音");
        assertEquals("正在播放留言", ShadowToast.getTextOfLatestToast());
        assertTrue(CallHelper.ringPlayer.isPlaying());
        TestUi.click(d, "拉黑");
        assertTrue(CallRules.isBlacklisted(app, "13900004444"));
        // The blacklist button's label toggles with its state, so the next click targets the new
        // label.
        assertEquals("移出黑名单", d.blacklistButton.getText().toString());
        TestUi.click(d, "移出黑名单");
        assertFalse(CallRules.isBlacklisted(app, "13900004444"));
        TestUi.click(d, "加白名单");
        assertTrue(CallHelper.isWhitelisted(app, "13900004444"));
        assertEquals("已在白名单", d.whitelistButton.getText().toString());
        // Deleting removes only the entry with ts 5000, leaves the other one and closes the page.
        TestUi.click(d, "删除");
        assertEquals(1, CallHelper.loadKnockLog(app).size());
        assertEquals("13900005555", ((LogItem) CallHelper.loadKnockLog(app).get(0)).number);
        assertTrue(d.isFinishing());
    }
}
