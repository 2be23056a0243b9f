/*
 * Sends three boot-time broadcasts and checks that each one starts GuardService, while an
 * unrelated action starts nothing. It then creates the service and checks that its foreground
 * notification uses id 61001 on channel "lanrodor_guard" and opens MainActivity.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** J21: the three boot actions start GuardService, whose notification 61001 opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GuardServiceTest {

    @Test
    public void bootActionsStartTheGuardWhoseNotificationOpensTheHub() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        String[] actions = {Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON", Intent.ACTION_MY_PACKAGE_REPLACED};
        for (String action : actions) {
            // setPackage makes the broadcast explicit to this app, so the app's own receiver gets
            // it.
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Each call removes one started-service intent, so every loop pass checks only the
            // start caused by that action's broadcast.
            Intent started = shadowApp.getNextStartedService();
            assertEquals(action, GuardService.class.getName(), started.getComponent().getClassName());
        }
        // The receiver is called directly with an action outside the three, and nothing is
        // expected to start.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowApp.getNextStartedService());

        // create() runs onCreate, which is where the service has to move to the foreground for
        // these asserts to pass.
        GuardService service = Robolectric.buildService(GuardService.class).create().get();
        assertEquals(61001, shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("lanrodor_guard", n.getChannelId());
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
