package com.lanrodor.app;

import app.callguard.CallHelper;
import app.callguard.HashUtil;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Foreground service that keeps a persistent notification posted. It supports no binding and does
 * no work per start.
 */
public final class GuardService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        try {
            // The channel must exist before startForeground posts on it. Any failure is only
            // logged, and the service then keeps running without foreground status.
            CallHelper.createGuardChannel(this);
            // 61001 is the notification id; startForeground rejects an id of 0.
            startForeground(61001, buildNotification());
            Log.i("LanrodorGuard", "\u524d\u53f0\u5b88\u62a4\u670d\u52a1\u5df2\u542f\u52a8\uff08\u4f4e\u4f18\u5148\u7ea7\u5e38\u9a7b\u901a\u77e5\uff09");
        } catch (Throwable e) {
            HashUtil.logWarning("\u542f\u52a8\u524d\u53f0\u670d\u52a1\u5931\u8d25: ", e.getMessage(), "LanrodorGuard");
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int n, int n2) {
        // Sticky means the system recreates the service after killing it, possibly with a null
        // intent, which is never read here.
        return START_STICKY;
    }

    public final Notification buildNotification() {
        // Tapping the notification opens MainActivity. Android 12 and later require a
        // PendingIntent to declare its mutability.
        Intent contentIntent = new Intent(this, MainActivity.class);
        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
        PendingIntent contentPending = PendingIntent.getActivity(this, 0, contentIntent, 0x8000000 | 0x4000000);
        Notification.Builder builder = new Notification.Builder(this, "lanrodor_guard")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("拦接宝正在守护来电")
                .setContentText("陌生来电将由拦接宝静默代接，家人来电正常响铃")
                .setContentIntent(contentPending)
                .setOngoing(true)
                .setShowWhen(false);
        builder.setChannelId("lanrodor_guard");
        Notification notification = builder.build();
        return notification;
    }
}
