/*
 * Runs one click action of the onboarding screen, picked by the stepIndex fixed at construction,
 * against the activity it was built with. invoke switches on that index. Some branches request
 * runtime permissions or a phone role using the activity's request codes. Some move the screen to
 * another step through setStep. Some write the "onboarded_v1" flag and timestamps to the
 * "lanrodor" shared preferences, or start another activity. Index 5 imports contact numbers into
 * the whitelist through CallHelper and records when it ran and the resulting count. Any index
 * outside 0 to 18, negatives included, falls to setStep(activity, 1).
 */
package app.callguard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Click actions of the onboarding screen, chosen by index.
 */
public final class OnboardingTask extends Lambda<Unit> implements Function0<Unit> {
    /**
     * Selects the branch in invoke. It is never changed after construction, so each instance
     * always performs the same action.
     */
    public final int stepIndex;

    public OnboardingTask(com.lanrodor.app.OnboardingActivity activity, int stepIndex) {
        // Arity 0 for the Kotlin Lambda base, matching the no-argument invoke.
        super(0);
        this.stepIndex = stepIndex;
        this.activity = activity;
    }
    public final com.lanrodor.app.OnboardingActivity activity;

    @Override
    public final Unit invoke() {
        switch (stepIndex) {
            case 0:
                // Asks for five permissions in one dialog. Indexes 5 and 13 also use
                // requestCodeOne, so a result handler cannot tell these three requests apart by
                // code alone.
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, activity.requestCodeOne);
                return Unit.INSTANCE;
            case 1:
                // Index 14 makes the same dialer role request with the same requestCodeTwo.
                com.lanrodor.app.OnboardingActivity.requestRole(activity, "android.app.role.DIALER", activity.requestCodeTwo);
                return Unit.INSTANCE;
            case 2:
                com.lanrodor.app.OnboardingActivity.requestRole(activity, "android.app.role.CALL_SCREENING", activity.requestCodeThree);
                return Unit.INSTANCE;
            case 3:
                com.lanrodor.app.OnboardingActivity c = activity;
                android.content.SharedPreferences sp = c.getSharedPreferences("lanrodor", 0);
                // Mode 0 is MODE_PRIVATE. The flag and setup_at are written by two separate
                // asynchronous apply calls on the same preferences file.
                sp.edit().putBoolean("onboarded_v1", true).apply();
                // 记录设置完成时间
                long now = System.currentTimeMillis();
                android.content.SharedPreferences sp2 = c.getSharedPreferences("lanrodor", 0);
                sp2.edit().putLong("setup_at", now).apply();
                c.showToast("设置完成，拦接宝已上岗");
                // After marking setup done, the screen moves to step 5.
                com.lanrodor.app.OnboardingActivity.setStep(c, 5);
                return Unit.INSTANCE;
            case 4:
                com.lanrodor.app.OnboardingActivity.setStep(activity, 3);
                return Unit.INSTANCE;
            case 5:
                // 把通讯录里的号码导入白名单
                com.lanrodor.app.OnboardingActivity act5 = activity;
                // Without READ_CONTACTS it only requests the permission and returns, so nothing is
                // imported on this tap and the user must tap again once it is granted.
                if (act5.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    act5.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, act5.requestCodeOne);
                    act5.showToast("已申请通讯录权限，允许后再点一次导入");
                    return Unit.INSTANCE;
                }
                // Whitelist size before the import, kept only for the log line below.
                int before = CallHelper.getWhitelist(act5).size();
                int importedNow = 0;
                try {
                    android.database.Cursor cur = act5.getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                    if (cur != null) {
                        try {
                            // 最多导入 5000 个号码
                            while (cur.moveToNext() && importedNow < 5000) {
                                String num = cur.getString(0);
                                if (num == null) continue;
                                if (CallRules.isValidNumber(num) && CallHelper.addToWhitelist(act5, num)) importedNow++;
                            }
                        } catch (Throwable t) {
                            // The cursor is closed with the cause attached, then the error is
                            // rethrown to the outer catch.
                            CallHelper.closeFinally(cur, t);
                            throw t;
                        }
                        CallHelper.closeFinally(cur, null);
                    }
                } catch (Throwable t) {
                    // A failed query or read is only logged. The counts, preferences and toast
                    // below still run.
                    HashUtil.logWarning("导入通讯录失败: ", t.getMessage(), "LanrodorSetup");
                }
                // after is the whole whitelist size, not the number added. For example, 10 entries
                // before plus 3 new ones gives 13, which is stored as contacts_sync_count and
                // shown in the toast.
                int after = CallHelper.getWhitelist(act5).size();
                long tsi = System.currentTimeMillis();
                CallHelper.getLanrodorPrefs(act5).edit().putLong("contacts_sync_at", tsi).putInt("contacts_sync_count", after).apply();
                Log.i("LanrodorSetup", "通讯录导入：扫描=" + importedNow + " 白名单 " + before + " → " + after);
                // The toast reports the total whitelist size from after. When after is 0 it shows
                // the empty-contacts message instead.
                act5.showToast(after > 0 ? HashUtil.wrapNumber(after, "已导入 ", " 个号码") : "没有读到号码（可能通讯录为空）");
                // Redraws the current step so it reflects the new whitelist.
                act5.renderStep();
                return Unit.INSTANCE;
            case 6:
                // opens ContactsActivity
                android.content.Context ctx6 = activity;
                ctx6.startActivity(new android.content.Intent(ctx6, com.lanrodor.app.ContactsActivity.class));
                return Unit.INSTANCE;
            case 7:
                com.lanrodor.app.OnboardingActivity.setStep(activity, 4);
                return Unit.INSTANCE;
            case 8:
                com.lanrodor.app.OnboardingActivity.setStep(activity, 2);
                return Unit.INSTANCE;
            case 9:
                // goes to main
                com.lanrodor.app.OnboardingActivity act9 = activity;
                act9.startActivity(new android.content.Intent(act9, com.lanrodor.app.MainActivity.class));
                act9.finish();
                return Unit.INSTANCE;
            case 10:
                com.lanrodor.app.OnboardingActivity.setStep(activity, 4);
                return Unit.INSTANCE;
            case 11:
                com.lanrodor.app.OnboardingActivity.setStep(activity, 2);
                return Unit.INSTANCE;
            case 12:
                com.lanrodor.app.OnboardingActivity.setStep(activity, 0);
                return Unit.INSTANCE;
            case 13:
                // This is a different set of five permissions from index 0, including SEND_SMS,
                // under the same requestCodeOne.
                activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS}, activity.requestCodeOne);
                return Unit.INSTANCE;
            case 14:
                com.lanrodor.app.OnboardingActivity.requestRole(activity, "android.app.role.DIALER", activity.requestCodeTwo);
                return Unit.INSTANCE;
            case 15:
                // opens SosActivity
                android.content.Context ctx15 = activity;
                ctx15.startActivity(new android.content.Intent(ctx15, com.lanrodor.app.SosActivity.class));
                return Unit.INSTANCE;
            case 16:
                com.lanrodor.app.OnboardingActivity.setStep(activity, 1);
                return Unit.INSTANCE;
            case 17:
                // done, goes to main
                com.lanrodor.app.OnboardingActivity act17 = activity;
                // Unlike index 3, this marks onboarding done without writing setup_at, then leaves
                // for the main screen.
                android.content.SharedPreferences sp17 = act17.getSharedPreferences("lanrodor", 0);
                sp17.edit().putBoolean("onboarded_v1", true).apply();
                act17.startActivity(new android.content.Intent(act17, com.lanrodor.app.MainActivity.class));
                act17.finish();
                return Unit.INSTANCE;
            case 18:
                SmsGreetingHelper.playPromptPreview(activity);
                return Unit.INSTANCE;
            default:
                com.lanrodor.app.OnboardingActivity.setStep(activity, 1);
                return Unit.INSTANCE;
        }
    }
}
