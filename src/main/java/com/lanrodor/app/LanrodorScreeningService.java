/*
 * Answers the platform's pre-ring screening callback for each call. Outgoing calls get a default
 * response and nothing else; incoming numbers are normalized, classified by CallRules with
 * whitelist, test-switch, mode, blacklist, recent-count and repeat-ring inputs, and the result is
 * sent back as a CallResponse. The decision is also stored in two static fields so takeDecision
 * can hand it over. Only the latest call is held, so a newer screening overwrites one that was
 * never taken.
 */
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
 * 判定随后交给 LanrodorInCallService（takeDecision），同一通来电不再按刚写下的留痕重判。
 */
public final class LanrodorScreeningService extends CallScreeningService {
	/**
	 * Both fields are read and written only under the class lock, by the synchronized static
	 * method and the synchronized block below.
	 */
	private static String screenedNumber;
	private static Decision screenedDecision;

	/** The decision screening made for this number, handed over once; null when there is none. */
	public static synchronized Decision takeDecision(String number) {
		// number must be non-null; a mismatch still clears the stored pair, so a decision is
		// handed over at most once.
		Decision d = number.equals(screenedNumber) ? screenedDecision : null;
		screenedNumber = null;
		screenedDecision = null;
		return d;
	}

	@Override
	public void onScreenCall(Call.Details details) {
		if (details.getCallDirection() != Call.Details.DIRECTION_INCOMING) {
			respondToCall(details, new CallResponse.Builder().build());
			return;
		}
		Uri handle = details.getHandle();
		// A call without a handle is classified with an empty number; otherwise the
		// scheme-specific part is preferred and the whole URI string is the fallback.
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
		// Stored before the response is sent and before the block record is written.
		synchronized (LanrodorScreeningService.class) {
			screenedNumber = number;
			screenedDecision = d;
		}
		Log.i("LanrodorScreening", "筛查 number=" + number + " 通道=" + d.channel + " 判定=" + d.reason);
		// A rejected call is disallowed, rejected and skips its notification; silence is set on
		// its own, and the call log entry is always kept.
		respondToCall(details, new CallResponse.Builder()
				.setDisallowCall(d.reject)
				.setRejectCall(d.reject)
				.setSilenceCall(d.silence)
				.setSkipCallLog(false)
				.setSkipNotification(d.reject)
				.build());
		// Recorded whenever allow is false, after the system has its answer.
		if (!d.allow) CallHelper.recordBlockedCall(this, number, d.reason, d.channel.name());
	}
}
