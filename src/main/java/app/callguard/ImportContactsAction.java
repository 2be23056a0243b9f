/*
 * Runs one of two no-argument actions chosen by kind. Kind 0 imports device contact numbers into
 * the whitelist, then records the sync time and whitelist size in preferences and refreshes the
 * contacts screen. Without READ_CONTACTS it only requests that permission and asks the user to tap
 * again. Any other kind finishes the DialerActivity.
 */
package app.callguard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.lanrodor.app.ContactsActivity;
import com.lanrodor.app.DialerActivity;

import java.util.HashSet;

public final class ImportContactsAction extends Lambda implements Function0 {
    public final int kind;
    public final Activity activity;

    public ImportContactsAction(Activity activity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    // kind 0 imports phone contacts into the whitelist, any other kind closes the dialer
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ContactsActivity contactsActivity = (ContactsActivity) this.activity;
                Throwable th = null;
                // A result of 0 means READ_CONTACTS is granted. Otherwise the import stops after
                // the request, and the user must tap import again once permission is given.
                if (contactsActivity.checkSelfPermission("android.permission.READ_CONTACTS") != 0) {
                    contactsActivity.requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 3001);
                    contactsActivity.showToast("已申请通讯录权限，允许后再点一次导入");
                } else {
                    int i2 = 0;
                    try {
                        // Only the "data1" column is read, which for phone rows holds the number.
                        // A null cursor skips straight to the summary with zero counted.
                        Cursor query = contactsActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"data1"}, (String) null, (String[]) null, (String) null);
                        if (query != null) {
                            Cursor cursor = query;
                            int i3 = 0;
                            try {
                                Cursor cursor2 = cursor;
                                // The limit is checked before each row and counts only the numbers
                                // addToWhitelist accepted. So at most 5000 are added, and invalid
                                // or rejected rows don't count toward it.
                                while (cursor2.moveToNext() && i3 < 5000) {
                                    String string = cursor2.getString(0);
                                    if (string != null) {
                                        HashSet hashSet = CallRules.contactNumbers;
                                        if (CallRules.isValidNumber(string) && CallHelper.addToWhitelist(contactsActivity, string)) {
                                            i3++;
                                        }
                                    }
                                }
                            } catch (Throwable th2) {
                                th = th2;
                            }
                            // The cursor is closed even when the loop threw. An error from closing
                            // replaces the stored one, and the stored error is rethrown below so
                            // the outer catch logs it.
                            try {
                                CallHelper.closeFinally(query, th);
                            } catch (Throwable th3) {
                                th = th3;
                            }
                            // numbers counted before a failure still show up in the log
                            i2 = i3;
                            if (th != null) {
                                throw th;
                            }
                        }
                    } catch (Throwable th4) {
                        HashUtil.logWarning("导入通讯录失败: ", th4.getMessage(), "LanrodorContacts");
                    }
                    // The toast and the stored count use the whole whitelist size, not this run's
                    // additions: with 3 numbers already listed and none imported, the toast still
                    // reports 3.
                    int size = CallHelper.getWhitelist(contactsActivity).size();
                    CallHelper.getLanrodorPrefs(contactsActivity).edit().putLong("contacts_sync_at", System.currentTimeMillis()).putInt("contacts_sync_count", size).apply();
                    Log.i("LanrodorContacts", "重新导入通讯录：扫描 " + i2 + "，白名单共 " + size);
                    contactsActivity.showToast(size > 0 ? HashUtil.wrapNumber(size, "已导入，白名单现共 ", " 个") : "没读到号码（通讯录可能为空）");
                    contactsActivity.loadContacts();
                    contactsActivity.updateStats();
                }
                return Unit.INSTANCE;
            default:
                ((DialerActivity) this.activity).finish();
                return Unit.INSTANCE;
        }
    }
}
