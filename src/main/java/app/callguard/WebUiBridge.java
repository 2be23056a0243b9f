/*
 * Exposes methods to JavaScript in a WebView and turns each call into work on the activity's UI
 * thread. Most methods ignore their string argument and post a UiActionRunnable whose kind code
 * selects the action. Methods that carry a number, key or action post a ScreeningTask with that
 * string. Only smsStats and smsSupported answer at once with a string. JavaScript interface calls
 * arrive off the main thread, so each void method hands off through runOnUiThread.
 */
package app.callguard;

import kotlin.jvm.internal.Intrinsics;
import android.webkit.JavascriptInterface;

import com.lanrodor.app.WebUiActivity;

import java.util.List;

public final class WebUiBridge {
  /**
   * Read by the runnables and dialog listeners to reach the hosting screen; set once in the
   * constructor.
   */
  public final WebUiActivity activity;

  public WebUiBridge(WebUiActivity webUiActivity) {
    // A null here throws at once, before any JavaScript call can reach a null activity.
    Intrinsics.checkNotNullParameter(webUiActivity, "act");
    this.activity = webUiActivity;
  }

  @JavascriptInterface
  public final void about(String str) {
    // The argument is only null-checked; a null from JavaScript makes the check throw, and nothing
    // is posted.
    Intrinsics.checkNotNullParameter(str, "_arg");
    // Within this file each UiActionRunnable kind code is used by exactly one method; giving two
    // methods the same code would run the same action for both.
    this.activity.runOnUiThread(new UiActionRunnable(this, 12));
  }

  @JavascriptInterface
  public final void addNumber(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 18));
  }

  @JavascriptInterface
  public final void battery(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 8));
  }

  @JavascriptInterface
  public final void blacklist(String str) {
    Intrinsics.checkNotNullParameter(str, "num");
    // ScreeningTask is built with the bridge first for blacklist, call, resend and whitelist, and
    // with the string first for the others; the order picks the constructor, so swapping it
    // changes which one runs.
    this.activity.runOnUiThread(new ScreeningTask(this, str, 3));
  }

  @JavascriptInterface
  public final void call(String str) {
    Intrinsics.checkNotNullParameter(str, "num");
    this.activity.runOnUiThread(new ScreeningTask(this, str, 1));
  }

  @JavascriptInterface
  public final void carrierSetup(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 0));
  }

  @JavascriptInterface
  public final void clearRecords(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 10));
  }

  @JavascriptInterface
  public final void cycleRepeatRing(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 11));
  }

  @JavascriptInterface
  public final void editCloud(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 3));
  }

  @JavascriptInterface
  public final void editOwnNumber(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 6));
  }

  @JavascriptInterface
  public final void feedback(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 16));
  }

  @JavascriptInterface
  public final void guardFix(String str) {
    Intrinsics.checkNotNullParameter(str, "action");
    this.activity.runOnUiThread(new ScreeningTask(str, this, 6));
  }

  @JavascriptInterface
  public final void identity(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 4));
  }

  @JavascriptInterface
  public final void importContacts(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 5));
  }

  @JavascriptInterface
  public final void importSim(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 15));
  }

  @JavascriptInterface
  public final void logout(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 9));
  }

  @JavascriptInterface
  public final void moveList(String str) {
    Intrinsics.checkNotNullParameter(str, "arg");
    this.activity.runOnUiThread(new ScreeningTask(str, this, 5));
  }

  @JavascriptInterface
  public final void openCenter(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 1));
  }

  @JavascriptInterface
  public final void openDialer(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 2));
  }

  @JavascriptInterface
  public final void openSos(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 19));
  }

  @JavascriptInterface
  public final void pickTone(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 7));
  }

  @JavascriptInterface
  public final void resend(String str) {
    Intrinsics.checkNotNullParameter(str, "num");
    this.activity.runOnUiThread(new ScreeningTask(this, str, 2));
  }

  @JavascriptInterface
  public final void setRepeatRing(String str) {
    Intrinsics.checkNotNullParameter(str, "n");
    // The value is passed on as the raw string JavaScript sent; the bridge does no conversion.
    this.activity.runOnUiThread(new ScreeningTask(str, this, 8));
  }

  @JavascriptInterface
  public final void setTheme(String str) {
    Intrinsics.checkNotNullParameter(str, "key");
    this.activity.runOnUiThread(new ScreeningTask(str, this, 4));
  }

  @JavascriptInterface
  public final void smsBox(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    this.activity.runOnUiThread(new UiActionRunnable(this, 17));
  }

  @JavascriptInterface
  public final String smsStats(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    // Runs on the JavaScript calling thread and returns its answer directly to the page.
    try {
      List records = SmsRecords.EXPIRE_OPTIONS;
      CallStats stats = SmsRecords.getSpamStats(this.activity);
      // Joins today and total with a pipe: today 3 and total 57 give "3|57".
      return stats.today + "|" + stats.total;
    } catch (Exception e) {
      // Any Exception while reading the statistics becomes "0|0", so the page still gets two
      // numeric fields.
      return "0|0";
    }
  }

  @JavascriptInterface
  public final String smsSupported(String str) {
    Intrinsics.checkNotNullParameter(str, "_arg");
    // Constant answer: SMS support is reported as available whatever the argument.
    return "1";
  }

  @JavascriptInterface
  public final void unlist(String str) {
    Intrinsics.checkNotNullParameter(str, "arg");
    this.activity.runOnUiThread(new ScreeningTask(str, this, 0));
  }

  @JavascriptInterface
  public final void whitelist(String str) {
    Intrinsics.checkNotNullParameter(str, "num");
    this.activity.runOnUiThread(new ScreeningTask(this, str, 7));
  }
}
