/*
 * Plays a notification tone picked from saved preferences, falling back to the system default
 * notification sound, and stops it on its own after a delay. The state is static and shared: a
 * main-thread Handler, the Ringtone now playing and one stop task. playAlert calls stopAlert
 * first, so a new tone stops the old one and cancels the old one's pending auto-stop.
 */
package app.callguard;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class AlertTonePlayer {
  /**
   * Bound to the main looper, so the delayed stop runs on the UI thread whatever thread called
   * playAlert.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());
  public static Ringtone currentRingtone;
  public static final ToneStopTask stopTask = new ToneStopTask();

  public static final void playAlert(Context context) {
    Uri defaultUri;
    Uri defaultUri2;
    Intrinsics.checkNotNullParameter(context, "ctx");
    stopAlert();
    Context applicationContext = context.getApplicationContext();
    try {
      Intrinsics.checkNotNull(applicationContext);
      // Mode 0 is private mode; a blank or missing stored URI selects the default notification
      // sound (type 2).
      SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("lanrodor", 0);
      Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
      String strOptString = sharedPreferences.getString("sms_tone_uri", "");
      if (strOptString == null) {
        strOptString = "";
      }
      if (StringsKt.isBlank(strOptString)) {
        defaultUri2 = RingtoneManager.getDefaultUri(2);
      } else {
        defaultUri2 = Uri.parse(strOptString);
      }
      defaultUri = defaultUri2;
      Intrinsics.checkNotNull(defaultUri);
    } catch (Throwable th) {
      defaultUri = RingtoneManager.getDefaultUri(2);
      Intrinsics.checkNotNull(defaultUri);
    }
    Object fallbackRingtone = null;
    try {
      fallbackRingtone = RingtoneManager.getRingtone(applicationContext, defaultUri);
      // getRingtone returns null when it cannot resolve the URI, so one retry with the default
      // sound follows.
      if (fallbackRingtone == null) {
        fallbackRingtone = RingtoneManager.getRingtone(applicationContext, RingtoneManager.getDefaultUri(2));
      }
    } catch (Throwable th2) {
      HashUtil.logWarning("读取铃声失败，回退默认: ", th2.getMessage(), "LanrodorTone");
      Object ringtone;
      try {
        ringtone = RingtoneManager.getRingtone(applicationContext, RingtoneManager.getDefaultUri(2));
      } catch (Throwable th3) {
        // A failure of the fallback is kept as a Result.Failure marker only so the check below
        // leaves fallbackRingtone null.
        ringtone = new Result.Failure(th3);
      }
      if (!(ringtone instanceof Result.Failure)) {
        fallbackRingtone = ringtone;
      }
    }
    Ringtone ringtone2 = (Ringtone) fallbackRingtone;
    if (ringtone2 == null) {
      Log.w("LanrodorTone", "本机没有可用提示音（铃声为 null）");
      return;
    }
    try {
      // Usage 5 and content type 4 mark this as notification sonification; the attributes are set
      // before play() so they apply to this playback.
      ringtone2.setAudioAttributes(new AudioAttributes.Builder().setUsage(5).setContentType(4).build());
      ringtone2.play();
      // If play() throws, this stays null, because stopAlert cleared it, and no auto-stop is
      // scheduled.
      currentRingtone = ringtone2;
      // Stop the tone automatically after five seconds.
      mainHandler.removeCallbacks(stopTask);
      mainHandler.postDelayed(stopTask, 5000L);
      Log.i("LanrodorTone", "提示音已播放 uri=" + defaultUri);
    } catch (Throwable th4) {
      HashUtil.logWarning("播放提示音失败: ", th4.getMessage(), "LanrodorTone");
    }
  }

  public static final void stopAlert() {
    mainHandler.removeCallbacks(stopTask);
    try {
      Ringtone ringtone = currentRingtone;
      if (ringtone != null && ringtone.isPlaying()) {
        Ringtone ringtone2 = currentRingtone;
        if (ringtone2 != null) {
          ringtone2.stop();
        }
      }
    } catch (Throwable th) {
    }
    currentRingtone = null;
  }
}
