/*
 * One click listener class serves four screens: the constructor's kind picks the branch, and item
 * holds the value that branch casts it to, a number String, a File or an SmsItem. Kind 0 takes a
 * number off the whitelist, kind 1 plays a recorded message through the player kept in
 * CallHelper.ringPlayer, kind 2 toggles an SMS entry's selection, and any other kind deletes an
 * emergency contact. Activity and item must match the kind, because each branch casts them and a
 * mismatch throws ClassCastException on the click.
 */
package app.callguard;

import java.util.Collection;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrodor.app.ContactsActivity;
import com.lanrodor.app.MessageDetailActivity;
import com.lanrodor.app.SmsBoxActivity;
import com.lanrodor.app.SosActivity;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Activity activity;
    public final Object item;

    public ClickHandler(Activity activity, Object item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    // kind picks the screen this listener belongs to; item is the entry that was clicked there
    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ContactsActivity contactsActivity = (ContactsActivity) this.activity;
                String number = (String) this.item;
                Intrinsics.checkNotNullParameter(contactsActivity, "this$0");
                Intrinsics.checkNotNullParameter(number, "$num");
                // After the removal, the name stored for the number is overwritten with an empty
                // string, and updateStats then refreshes the screen's counters.
                CallHelper.removeFromWhitelist(contactsActivity, number);
                CallHelper.saveWhitelistName(contactsActivity, number, "");
                contactsActivity.showToast("已移出白名单");
                contactsActivity.updateStats();
                return;
            case 1:
                MessageDetailActivity messageDetailActivity = (MessageDetailActivity) this.activity;
                Intrinsics.checkNotNullParameter(messageDetailActivity, "this$0");
                // onDone runs from the completion listener after normal playback, and directly
                // from the catch block when loading or starting fails, so the follow-up step also
                // happens when nothing was played.
                MainActionTask onDone = new MainActionTask(messageDetailActivity, view, 5);
                File file = (File) this.item;
                Intrinsics.checkNotNullParameter(file, "f");
                try {
                    MediaPlayer mediaPlayer = CallHelper.ringPlayer;
                    // Releasing the previous player stops any message still playing, so this
                    // listener plays at most one message at a time.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    MediaPlayer mediaPlayer2 = new MediaPlayer();
                    // Stored before setDataSource, so a player whose file fails to load is still
                    // released by the next tap, and the field never holds a released player.
                    CallHelper.ringPlayer = mediaPlayer2;
                    mediaPlayer2.setDataSource(file.getAbsolutePath());
                    mediaPlayer2.setOnCompletionListener(new CompletionForwarder(onDone, 1));
                    // prepare() is the blocking variant, so start() can follow at once without
                    // waiting for a prepared callback.
                    mediaPlayer2.prepare();
                    mediaPlayer2.start();
                    Log.i("LanrodorVoice", "播放留言 " + file.getName());
                } catch (Throwable th) {
                    Log.w("LanrodorVoice", "播放失败: " + th.getMessage());
                    onDone.invoke();
                }
                Toast.makeText(messageDetailActivity, "正在播放留言", 0).show();
                return;
            case 2:
                SmsBoxActivity smsBoxActivity = (SmsBoxActivity) this.activity;
                SmsItem smsItem = (SmsItem) this.item;
                Intrinsics.checkNotNullParameter(smsBoxActivity, "this$0");
                Intrinsics.checkNotNullParameter(smsItem, "$it");
                // Selection is keyed by boxTs. A tap adds the key when absent and removes it when
                // present, so two taps on one row leave the selection as it was, and rows that
                // share a boxTs value are selected together.
                AbstractCollection set = smsBoxActivity.selectedIds;
                long id = smsItem.boxTs;
                if (set.contains(Long.valueOf(id))) {
                    set.remove(Long.valueOf(id));
                } else {
                    set.add(Long.valueOf(id));
                }
                smsBoxActivity.refreshList();
                return;
            default:
                SosActivity sosActivity = (SosActivity) this.activity;
                String sosNumber = (String) this.item;
                Intrinsics.checkNotNullParameter(sosActivity, "this$0");
                Intrinsics.checkNotNullParameter(sosNumber, "$num");
                // The stored list is copied into a mutable list, and remove deletes only the first
                // equal entry. When the number is absent, the unchanged list is still saved.
                ArrayList mutableList = (ArrayList) CollectionsKt.toMutableList((Collection) CallHelper.getSosContacts(sosActivity));
                mutableList.remove(sosNumber);
                CallHelper.saveSosContacts(sosActivity, mutableList);
                // The list is read back after saving, so the count shown and the rows rendered
                // come from storage rather than from the local copy.
                ArrayList sosContacts = CallHelper.getSosContacts(sosActivity);
                Log.i("LanrodorSos", "紧急联系人删除后回读: " + sosContacts);
                TextView textView = sosActivity.locationText;
                // A null text view means the activity's late-initialised field was never set, and
                // Kotlin's uninitialised-property exception is thrown instead of writing the
                // status.
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("savedLine");
                    throw null;
                }
                StringBuilder sb = new StringBuilder("已移出（当前 ");
                sb.append(sosContacts.size());
                sb.append(" 个）");
                textView.setText(sb.toString());
                TextView textView2 = sosActivity.locationText;
                if (textView2 != null) {
                    textView2.setTextColor(-8489882);
                    sosActivity.renderContacts(sosContacts);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("savedLine");
                    throw null;
                }
        }
    }
}
