/*
 * Drives SosActivity through adding an emergency contact, a cancelled SOS countdown, a completed
 * one that texts the location and dials the contact, removing the contact and dialling 110.
 * Results are read from the SmsManager and TelecomManager shadows and from CallHelper's saved
 * contacts.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.view.View;

import app.callguard.CallHelper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: SOS countdown, SMS with the location and the call; cancel; contacts; 110. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The addresses of all outgoing calls as tel: URIs, in the order they were placed.
     */
    private List<String> dialled() {
        List<String> out = new java.util.ArrayList<>();
        shadowOf(app.getSystemService(TelecomManager.class)).getAllOutgoingCalls().forEach(c -> out.add(c.address.toString()));
        return out;
    }

    @Test
    public void countdownSendsLocationAndCallsCancelStopsIt() {
        SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();
        TestUi.click(sos, "编辑紧急联系人");
        assertEquals(View.VISIBLE, sos.addContactPanel.getVisibility());
        // Dashes are stripped on save: "139-0000-1111" is stored as "13900001111".
        sos.contactInput.setText("139-0000-1111");
        TestUi.click(sos, "➕ 添加为紧急联系人");
        assertEquals("13900001111", CallHelper.getSosContacts(sos).get(0));

        Location here = new Location("gps");
        here.setLatitude(39.90469);
        here.setLongitude(116.40717);
        // The SMS reads this last known GPS fix instead of waiting for a location update.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation("gps", here);
        TestUi.click(sos, "SOS\n紧急求助");
        // Cancelling right after starting, then letting 5 virtual seconds pass, proves that the
        // timer never fires.
        TestUi.click(sos, "取消");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialled().isEmpty());
        assertNull(shadowOf(app.getSystemService(SmsManager.class)).getLastSentTextMessageParams());

        TestUi.click(sos, "SOS\n紧急求助");
        // Uncancelled, 4 virtual seconds are enough for the countdown to send the text ending in
        // "39.90469,116.40717" and then dial the contact.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("13900001111", shadowOf(app.getSystemService(SmsManager.class)).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(shadowOf(app.getSystemService(SmsManager.class)).getLastSentTextMessageParams().getText().endsWith("39.90469,116.40717"));
        assertEquals("tel:13900001111", dialled().get(0));

        TestUi.click(sos, "移出");
        assertTrue(CallHelper.getSosContacts(sos).isEmpty());
        TestUi.click(sos, "立即拨打 110");
        // The 110 call is the second outgoing call, after the one to the contact.
        assertEquals("tel:110", dialled().get(1));
    }
}
