/*
 * Runs one of five pieces of deferred work, chosen by an integer kind, and casts the stored
 * Context to the activity type that kind expects. Kind 2 rebuilds the cached set of contact phone
 * numbers kept in CallRules and clears its loading flag. The default kind builds a JSON snapshot
 * of app state and posts it to the UI thread, where UiTask hands it to the web page. A Context of
 * the wrong class for its kind fails with ClassCastException when the task runs.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import com.lanrodor.app.MainActivity;
import com.lanrodor.app.OnboardingActivity;
import com.lanrodor.app.SosActivity;
import com.lanrodor.app.WebUiActivity;

import java.util.HashSet;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Context context;

    public BackgroundTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.deferredInit((MainActivity) this.context);
                return;
            case 1: {
                OnboardingActivity onboarding = (OnboardingActivity) this.context;
                Intrinsics.checkNotNullParameter(onboarding, "this$0");
                ScrollView scroll = onboarding.scroll;
                if (scroll != null) {
                    scroll.fullScroll(View.FOCUS_UP);
                    return;
                } else {
                    // Running this before the activity has set its scroll view throws instead of
                    // scrolling.
                    Intrinsics.throwUninitializedPropertyAccessException("scroll");
                    throw null;
                }
            }
            case 2: {
                Context ctx = this.context;
                Intrinsics.checkNotNullParameter(ctx, "$context");
                try {
                    HashSet newSet = new HashSet<String>();
                    // Only the phone-number column is requested. A null cursor skips the loop, so
                    // an empty set is published.
                    Cursor cursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"data1"}, null, null, null);
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                HashSet cached = CallRules.contactNumbers;
                                String normalized = CallRules.normalizeNumber(cursor.getString(0));
                                // Numbers are normalized before they are validated and stored, and
                                // the set keeps one entry for duplicates after normalization.
                                // Invalid numbers are dropped.
                                if (CallRules.isValidNumber(normalized)) {
                                    newSet.add(normalized);
                                }
                            }
                        } catch (Throwable th) {
                            // On a read error the cursor is closed with the error attached and the
                            // error is rethrown, which lands in the outer catch below.
                            CallHelper.closeFinally(cursor, th);
                            throw th;
                        }
                        CallHelper.closeFinally(cursor, null);
                    }
                    // The shared reference is swapped only once the new set is complete. Until
                    // then the previous set stays in use, and it is left untouched if the query
                    // fails.
                    CallRules.contactNumbers = newSet;
                    Log.i("LanrodorRule", "通讯录预热完成：" + newSet.size() + " 条号码已入缓存");
                } catch (Throwable e2) {
                    // A failure only logs a warning, and the previously cached set stays in place.
                    Log.w("LanrodorRule", "通讯录预热失败（保持放行语义）: " + e2.getMessage());
                } finally {
                    // This runs in finally, so the loading flag drops whether the warm-up
                    // succeeded or failed.
                    CallRules.contactLoading = false;
                }
                return;
            }
            case 3: {
                SosActivity sos = (SosActivity) this.context;
                Intrinsics.checkNotNullParameter(sos, "this$0");
                View input = sos.contactInput;
                if (input != null) {
                    input.requestFocus();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("input");
                    throw null;
                }
            }
            default: {
                WebUiActivity webUi = (WebUiActivity) this.context;
                Intrinsics.checkNotNullParameter(webUi, "this$0");
                // If building the snapshot throws, this stays "{}", so the page still receives a
                // JSON object.
                String json = "{}";
                try {
                    Context applicationContext = webUi.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    json = CallHelper.buildUiSnapshot(applicationContext);
                } catch (Throwable unused) {
                }
                // WebView calls belong on the UI thread, so the injection is posted there. UiTask
                // kind 1 takes its injecting branch.
                webUi.runOnUiThread(new UiTask(webUi, json, 1));
                return;
            }
        }
    }
}
