/*
 * A Runnable for the SMS box screen with two modes. Mode 0 calls CallHelper.importSmsHistory on
 * the thread that runs it. If anything was imported and the screen is not finishing, it uses
 * runOnUiThread to post a mode 1 task. Mode 1 recreates the activity.
 */
package app.callguard;

import com.lanrodor.app.SmsBoxActivity;
import kotlin.jvm.internal.Intrinsics;

public final class RefreshTask implements Runnable {
    public final int mode;
    public final SmsBoxActivity activity;

    public RefreshTask(SmsBoxActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // 0：结果大于 0 时回主线程重建界面；其他：重建界面
    @Override
    public final void run() {
        SmsBoxActivity activity = this.activity;
        switch (mode) {
            case 0:
                {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    try {
                        // A zero result skips the rebuild, and isFinishing prevents recreating a
                        // screen that is closing.
                        if (CallHelper.importSmsHistory(activity) > 0 && !activity.isFinishing()) {
                            activity.runOnUiThread(new RefreshTask(activity, 1));
                        }
                    } catch (Exception e) {}
                    return;
                }
            default:
                {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.recreate();
                    return;
                }
        }
    }
}
