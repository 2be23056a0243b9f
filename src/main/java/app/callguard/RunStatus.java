/*
 * Holds the latest run status text in a volatile static so each thread sees the newest value.
 */
package app.callguard;

import android.os.Handler;
import android.os.Looper;

/**
 * 最近一次运行状态。
 */
public abstract class RunStatus {
    static {
        // 在主线程 Looper 上创建 Handler，结果不保留
        new Handler(Looper.getMainLooper());
    }

    public static volatile String status = "还没跑过";

}
