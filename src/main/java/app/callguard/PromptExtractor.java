/*
 * Copies the bundled prompt_default.mp3 asset into the app's files directory so later code can use
 * it as an ordinary file. An existing file of at least 1000 bytes is kept, and anything smaller is
 * overwritten. Any failure is logged and not rethrown.
 */
package app.callguard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Executors;

public abstract class PromptExtractor {

    public static final int ZERO_VALUE = 0;

    static {
        Executors.newSingleThreadExecutor();
        new Handler(Looper.getMainLooper());
    }

    /** 从 assets 释出内置提示语到 filesDir/prompt_default.mp3 */
    public static void extractDefaultPrompt(Context context) {
        try {
            File out = new File(context.getFilesDir(), "prompt_default.mp3");
            // The 1000-byte floor means an empty or partly written copy is redone on the next
            // call.
            if (out.exists() && out.length() >= 1000L) {
                android.util.Log.i("LanrodorSecretary", "内置提示语已存在 (" + out.length() + " 字节)");
                return;
            }
            InputStream assetStream = context.getAssets().open("prompt_default.mp3");
            // closeFinally given the caught error closes the stream before that error is rethrown,
            // and given null closes it after success, so both streams are closed on every path.
            try {
                FileOutputStream output = new FileOutputStream(out);
                try {
                    CallHelper.copyStream(assetStream, output);
                } catch (Throwable th) {
                    CallHelper.closeFinally(output, th);
                    throw th;
                }
                CallHelper.closeFinally(output, null);
            } catch (Throwable th) {
                CallHelper.closeFinally(assetStream, th);
                throw th;
            }
            CallHelper.closeFinally(assetStream, null);
            android.util.Log.i("LanrodorSecretary", "内置提示语已释放 → " + out.getAbsolutePath() + " (" + out.length() + " 字节)");
        } catch (Throwable e) {
            HashUtil.logWarning("释放内置提示语失败: ", e.getMessage(), "LanrodorSecretary");
        }
    }
}
