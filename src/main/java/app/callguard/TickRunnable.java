/*
 * Drives two self-repeating timers, chosen by mode, each of which reschedules itself by posting
 * this same runnable again. Mode 0 refreshes a CallUiActivity every 400 ms: it closes the activity
 * once the call is gone, and otherwise shows a level meter or an elapsed call clock. Any other
 * mode counts down an SosActivity once per second and, at zero, texts the stored emergency
 * contacts with the last known location and dials one of them.
 */
package app.callguard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import com.lanrodor.app.CallUiActivity;
import com.lanrodor.app.LanrodorInCallService;
import com.lanrodor.app.SosActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public final class TickRunnable implements Runnable {
    public final int mode;
    public final Activity target;

    public TickRunnable(Activity activity, int mode) {
        this.mode = mode;
        this.target = activity;
    }

    @Override
    public final void run() {
        String location = null;
        // target is cast inside each branch, so mode 0 requires a CallUiActivity and every other
        // mode an SosActivity. A mismatched pair fails with ClassCastException.
        switch (this.mode) {
            default:
                SosActivity activity = (SosActivity) this.target;
                // A cancelled countdown returns here without reposting, which ends the loop.
                if (activity.cancelled) {
                    return;
                }
                // The label uses countdownSeconds - 1 before the decrement, so it matches the new
                // value; for example, 5 becomes 4 and the label reads 4 seconds.
                String str = "将在 " + (activity.countdownSeconds - 1) + " 秒后拨打紧急联系人…";
                activity.countdownSeconds--;
                TextView textView = activity.statusText;
                if (textView != null) {
                    textView.setText(str);
                    if (activity.countdownSeconds <= 0) {
                        SharedPreferences prefs = activity.getSharedPreferences("lanrodor", 0);
                        String stringData = prefs.getString("sos_contacts", "");
                        String str2 = stringData != null ? stringData : "";
                        // sos_contacts is split on commas, and only entries accepted by
                        // CallRules.isValidNumber are kept, in stored order.
                        Iterable parts = StringsKt.split(str2, new String[]{","}, false, 0);
                        List<String> nums = new ArrayList<>();
                        for (Object element : parts) {
                            String it = (String) element;
                            HashSet set = CallRules.contactNumbers;
                            if (CallRules.isValidNumber(it)) {
                                nums.add(it);
                            }
                        }
                        Log.i("LanrodorSos", "求助触发：紧急联系人 " + nums.size() + " 个 " + nums);
                        // With no valid contact, no SMS is sent and 110 is dialled instead.
                        if (nums.isEmpty()) {
                            TextView textView2 = activity.statusText;
                            if (textView2 != null) {
                                textView2.setText("未配置紧急联系人，正在拨打 110…");
                                activity.dialNumber("110");
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("countdown");
                            throw null;
                        }
                        try {
                            LocationManager lm = activity.getSystemService(LocationManager.class);
                            if (lm != null) {
                                // GPS is tried first, and the network provider only when GPS has
                                // no last fix. No fresh fix is requested, so the location may be
                                // stale or absent.
                                Location location2 = lm.getLastKnownLocation("gps");
                                if (location2 == null) {
                                    location2 = lm.getLastKnownLocation("network");
                                }
                                if (location2 != null) {
                                    // Both coordinates are formatted with five decimals; for
                                    // example, 39.9042 prints as 39.90420.
                                    location = String.format("%.5f,%.5f", Arrays.copyOf(new Object[]{Double.valueOf(location2.getLatitude()), Double.valueOf(location2.getLongitude())}, 2));
                                }
                            }
                        } catch (SecurityException e) {
                            // 无定位权限时短信不附带位置
                        }
                        String message = "【拦接宝紧急求助】我需要帮助，这是我的位置：".concat(location == null ? "（定位不可用）" : location);
                        try {
                            SmsManager sm = activity.getSystemService(SmsManager.class);
                            for (String num : nums) {
                                if (sm != null) {
                                    // Every contact gets the same text. A null SmsManager sends
                                    // nothing, and any send failure is only logged, so the dial
                                    // below still happens.
                                    sm.sendTextMessage(num, null, message, null, null);
                                }
                            }
                            Log.i("LanrodorSos", "求助短信已发出 → " + nums.size() + " 个联系人");
                        } catch (Throwable th) {
                            HashUtil.logWarning("求助短信发送失败（不阻断拨打）: ", th.getMessage(), "LanrodorSos");
                        }
                        // Only the last valid contact is called; nums is non-empty at this point,
                        // so last cannot fail.
                        activity.dialNumber((String) CollectionsKt.last(nums));
                        return;
                    } else {
                        // The countdown is not finished, so this runs again in one second.
                        activity.mainHandler.postDelayed(this, 1000L);
                        return;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("countdown");
                    throw null;
                }
            case 0:
                LanrodorInCallService instance = LanrodorInCallService.instance;
                // With no current call the screen closes, but only once more than 1500 ms have
                // passed since startTime.
                if (LanrodorInCallService.currentCall == null && System.currentTimeMillis() - ((CallUiActivity) this.target).startTime > 1500) {
                    CallUiActivity.finishQuietly((CallUiActivity) this.target);
                    return;
                }
                if (Intrinsics.areEqual(((CallUiActivity) this.target).mode, "secretary")) {
                    int level = CallHelper.coerceIn(0, 0, 20);
                    TextView meter = ((CallUiActivity) this.target).meterView;
                    if (meter != null) {
                        // Draws level filled blocks followed by 20 - level empty ones; for
                        // example, level 5 gives five filled and fifteen empty.
                        meter.setText(StringsKt.repeat("▮", level) + StringsKt.repeat("▯", 20 - level));
                        TextView status = ((CallUiActivity) this.target).statusView;
                        if (status != null) {
                            status.setText("对方说话：".concat("等待中…"));
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("meter");
                        throw null;
                    }
                } else if (Intrinsics.areEqual(((CallUiActivity) this.target).mode, "incall")) {
                    // Elapsed whole seconds since startTime are shown as mm:ss; for example,
                    // 125000 ms gives 125 s, printed as 02:05. Minutes are not capped at 59.
                    int sec = (int) ((System.currentTimeMillis() - ((CallUiActivity) this.target).startTime) / 1000);
                    TextView status2 = ((CallUiActivity) this.target).statusView;
                    if (status2 != null) {
                        status2.setText(String.format("通话中 %02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(sec / 60), Integer.valueOf(sec % 60)}, 2)));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                }
                ((CallUiActivity) this.target).handler.postDelayed(this, 400L);
                return;
        }
    }
}
