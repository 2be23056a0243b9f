package com.lanrodor.app;

import app.callguard.CallHelper;
import app.callguard.CallRules;
import app.callguard.Decision;
import app.callguard.NumberClassifier;

import android.net.Uri;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.util.Log;

/**
 * 来电筛查服务：持有"来电筛查"角色时，系统在响铃前询问它。
 * 判定与 LanrodorInCallService 相同（CallRules.classifyIncomingCall），按 Decision 的
 * allow/silence/reject 回复系统；被拦下的来电交给 CallHelper.recordBlockedCall 留痕。
 */
public final class LanrodorScreeningService extends CallScreeningService {

	@Override
	public void onScreenCall(Call.Details details) {
		if (details.getCallDirection() != Call.Details.DIRECTION_INCOMING) {
			respondToCall(details, new CallResponse.Builder().build());
			return;
		}
		Uri handle = details.getHandle();
		String number = "";
		if (handle != null) number = CallRules.normalizeNumber(
				handle.getSchemeSpecificPart() != null ? handle.getSchemeSpecificPart() : handle.toString());
		Decision d = CallRules.classifyIncomingCall(this, number,
				CallHelper.isWhitelisted(this, number),
				CallHelper.getLanrodorPrefs(this).getBoolean("test_ignore_contacts", false),
				CallHelper.getScreenMode(this),
				CallRules.isBlacklisted(this, number),
				NumberClassifier.countRecentCalls(this, number),
				CallHelper.getRepeatRing(this));
		Log.i("LanrodorScreening", "筛查 number=" + number + " 通道=" + d.channel + " 判定=" + d.reason);
		respondToCall(details, new CallResponse.Builder()
				.setDisallowCall(d.reject)
				.setRejectCall(d.reject)
				.setSilenceCall(d.silence)
				.setSkipCallLog(false)
				.setSkipNotification(d.reject)
				.build());
		if (!d.allow) CallHelper.recordBlockedCall(this, number, d.reason, d.channel.name());
	}
}
