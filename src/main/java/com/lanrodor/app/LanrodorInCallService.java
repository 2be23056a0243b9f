/*
 * Handles telecom call events as the in-call service and tracks one current call in static fields
 * that other code can read. Each added call becomes current; an outgoing call (direction 1) only
 * opens the call screen in "incall" mode. An incoming call gets a Decision, either taken from the
 * screening service or computed by CallRules, plus a CallStateListener. KNOCK calls switch to the
 * "secretary" state with no alert. Other calls alert according to the "ring_mode" preference and
 * open the incoming screen, and HIGH_RISK calls are also appended to the knock log. Alerts stop
 * when the current call is removed or the service is destroyed.
 */
package com.lanrodor.app;

import app.callguard.CallChannel;
import app.callguard.CallHelper;
import app.callguard.CallRules;
import app.callguard.CallStateListener;
import app.callguard.Decision;
import app.callguard.LogItem;
import app.callguard.NumberClassifier;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.util.Log;

/**
 * 门铃通话服务：作为"默认电话应用"运行时接收通话事件。
 *
 *   - 来电：交算法层判定通道，注册通话状态回调，按用户"铃声模式"提醒并拉起来电界面。
 *   - 去电（用户自己主动拨出）：只显示通话界面，不做代接。
 *   - 高危来电（HIGH_RISK）：记入留言中心。
 *
 * 注：需在系统设置里把门铃设为默认电话应用才能收到 InCallService 回调。
 */
public final class LanrodorInCallService extends InCallService {

	// 当前通话与号码
	public volatile static Call currentCall = null;
	/**
	 * Holds "" when the call has no handle, and is reset to "" when the current call is removed.
	 */
	public volatile static String currentNumber = "";
	// 通话会话状态：incoming=待接，secretary=AI接听中，incall=通话中
	public volatile static String currentState = "incoming";
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not running.
	 */
	public volatile static LanrodorInCallService instance = null;

	// 当前铃声/震动句柄（来电开始时按用户"铃声模式"设置创建）
	public Ringtone ringtone;
	/**
	 * Only set in vibrate mode; stopAlerts nulls both handles.
	 */
	public Vibrator vibrator;

	/**
	 * NEW_TASK is needed because the activity is started from a service context. Failures are only
	 * logged, so call handling carries on without the screen.
	 */
	public final void launchUi(String mode, String number) {
		try {
			Intent i = new Intent(this, CallUiActivity.class)
					.putExtra("mode", mode)
					.putExtra("number", number)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} catch (Throwable e) {
			Log.w("LanrodorCall", "拉起界面失败: " + e.getMessage());
		}
	}

	// 停掉当前铃声/震动。铃声/震动未开时为空操作。
	public final void stopAlerts() {
		try {
			if (ringtone != null && ringtone.isPlaying()) ringtone.stop();
			if (vibrator != null) vibrator.cancel();
			vibrator = null;
		} catch (Throwable ignored) {}
		// Cleared outside the try so the ringtone handle is dropped even if stopping it throws.
		ringtone = null;
	}

	@Override
	public final void onCallAdded(Call call) {
		super.onCallAdded(call);
		// 取出来电号码（无 handle 时给""）
		Uri handle = (call.getDetails() == null) ? null : call.getDetails().getHandle();
		String number = "";
		// For a tel: URI the scheme-specific part is the bare number; otherwise the whole URI
		// string is normalised.
		if (handle != null) number = CallRules.normalizeNumber(
				handle.getSchemeSpecificPart() != null ? handle.getSchemeSpecificPart() : handle.toString());
		// Set before the direction check, so outgoing calls also become the current call.
		currentCall = call;
		currentNumber = number;

		CallHelper.createCardChannel(this);
		{
			// ① 本机用户主动拨出（去电）：只显示通话界面，不做代接
			int dir = (call.getDetails() == null) ? -1 : call.getDetails().getCallDirection();
			if (dir == 1) {
				Log.i("LanrodorCall", "去电 number=" + number + " → 只显示通话界面，不做代接");
				currentState = "incall";
				launchUi("incall", number);
				return;
			}

		// ② 来电：先取筛查服务对这通来电的判定，没有时交算法层判定通道
		Decision d = LanrodorScreeningService.takeDecision(number);
		// A decision already handed over by the screening service wins; only when none exists is
		// the call classified from whitelist, contact-test flag, screen mode, blacklist,
		// recent-call count and repeat-ring setting.
		if (d == null) d = CallRules.classifyIncomingCall(this, number,
				CallHelper.isWhitelisted(this, number),
				CallHelper.getLanrodorPrefs(this).getBoolean("test_ignore_contacts", false),
				CallHelper.getScreenMode(this),
				CallRules.isBlacklisted(this, number),
				NumberClassifier.countRecentCalls(this, number),
				CallHelper.getRepeatRing(this));
		Log.i("LanrodorCall", "来电 number=" + number + " 通道=" + d.channel + " 判定=" + d.reason);

			// 注册通话状态回调
			call.registerCallback(new CallStateListener(number, this));

		if (d.channel == CallChannel.KNOCK) {
			// KNOCK plays no alert and opens no screen.
			currentState = "secretary"; // 通话会话=AI接听中
			Log.i("LanrodorCall", "通道=KNOCK（拒接已由筛查服务执行） number=" + number);
		} else {
			currentState = "incoming"; // 重置会话状态（新来电）
			// 按用户"铃声模式"设置提醒
			SharedPreferences msp = getSharedPreferences("lanrodor", MODE_PRIVATE);
			String ringMode = msp.getString("ring_mode", "ring"); // ring 响铃 | vibrate 仅震动 | silent 静音
			// Guards the switch below, since switching on a null String throws.
			if (ringMode == null) ringMode = "ring";
			try {
				switch (ringMode) {
					case "silent":
						Log.i("LanrodorCall", "来电提醒=静音（用户设置）→ 不响铃不震动");
						break;
					case "vibrate":
						// Stops any earlier ringtone or vibration so it does not keep running
						// alongside this one.
						stopAlerts();
						Object service = getSystemService(android.content.Context.VIBRATOR_SERVICE);
						Vibrator v = (service instanceof Vibrator) ? (Vibrator) service : null;
						if (v != null)
							v.vibrate(new long[]{0, 900, 700}, 0);
						vibrator = v;
						Log.i("LanrodorCall", "来电提醒=仅震动（用户设置）");
						break;
					case "ring":
					default:
						// 已在响铃时不重复播放
						if (ringtone == null || !ringtone.isPlaying()) {
							Ringtone newRingtone = RingtoneManager.getRingtone(this,
									RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
							if (newRingtone != null) {
								newRingtone.setAudioAttributes(new AudioAttributes.Builder()
										.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
										.build());
								newRingtone.play();
							}
							// Stored even when null, so stopAlerts then has nothing to stop.
							ringtone = newRingtone;
							Log.i("LanrodorCall", "来电提醒=响铃（用户设置）→ 开始播放系统铃声");
						}
						break;
				}
			} catch (Throwable e) {
				// A failed alert does not block the screen launch below.
				Log.w("LanrodorCall", "播放铃声失败: " + e.getMessage());
			}
			// 拉起来电界面
			launchUi("incoming", number);

			if (d.channel == CallChannel.HIGH_RISK) {
				// ③ 高危来电：记入门铃留言中心
				try {
					CallHelper.appendKnockLog(this, new LogItem(System.currentTimeMillis(), number, "HIGH_RISK", "", false));
					Log.i("LanrodorCall", "高危来电已记入留言中心 number=" + number);
				} catch (Throwable e) {
					Log.w("LanrodorCall", "高危来电写留言失败: " + e.getMessage());
				}
			}
		}
	}
	}

	@Override
	public final void onCallAudioStateChanged(CallAudioState audioState) {
		super.onCallAudioStateChanged(audioState);
		// 音频路由：听筒/扬声器/蓝牙/有线，仅记日志
		int route = audioState == null ? -1 : audioState.getRoute();
		String r;
		switch (route) {
			case CallAudioState.ROUTE_EARPIECE: r = "听筒"; break;
			case CallAudioState.ROUTE_SPEAKER: r = "扬声器"; break;
			case CallAudioState.ROUTE_BLUETOOTH: r = "蓝牙"; break;
			case CallAudioState.ROUTE_WIRED_HEADSET: r = "有线耳机"; break;
			default: r = "其他(" + (audioState == null ? null : audioState.getRoute()) + ")"; break;
		}
		Log.i("LanrodorCall", "音频路由 → " + r + " muted=" + (audioState == null ? null : audioState.isMuted()));
	}

	@Override
	public final void onCallRemoved(Call call) {
		super.onCallRemoved(call);
		Log.i("LanrodorCall", "onCallRemoved");
		// 仅当前通话结束时停铃声震动，旧通话结束不停新来电的提醒
		if (currentCall == call) stopAlerts();
		// 结束代接会话
		Log.i("LanrodorSecretary", "结束代接会话：" + "通话移除");
		if (currentCall == call) {
			currentCall = null;
			currentNumber = "";
		}
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		instance = this;
		Log.i("LanrodorCall", "LanrodorInCallService onCreate（已作为默认电话应用运行）");
	}

	@Override
	public final void onDestroy() {
		// Alerts are stopped before the instance is cleared.
		stopAlerts(); // 服务销毁时确保铃声震动停掉
		instance = null;
		super.onDestroy();
	}
}
