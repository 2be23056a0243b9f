/*
 * Builds SMS_RECEIVED intents the way the radio delivers them: one SMS-DELIVER PDU in the "pdus"
 * extra, in 3gpp format. pdu() encodes the sender as swapped semi-octets and the body as UTF-16BE
 * user data.
 */
package com.lanrodor.app;

import android.content.Intent;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Builds SMS_RECEIVED intents from real 3GPP SMS-DELIVER PDUs with a UCS-2 body. */
final class TestSms {
    private TestSms() {
    }

    static Intent received(String sender, String body) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // A single PDU holds at most 140 bytes of user data, which is 70 UCS-2 characters; longer
        // bodies are not split here.
        intent.putExtra("pdus", new Object[]{pdu(sender, body)});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    static byte[] pdu(String sender, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no SMSC
        out.write(0x04); // SMS-DELIVER
        String digits = sender.replace("+", "");
        // The address length counts digits, not bytes.
        out.write(digits.length());
        out.write(sender.startsWith("+") ? 0x91 : 0x81);
        // Digits are packed two per byte with the low nibble first, so "86" becomes 0x68 and an
        // odd count is padded with F.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(0x00); // PID
        out.write(0x08); // UCS-2
        byte[] ts = {0x52, 0x10, 0x21, 0x11, 0x05, 0x00, 0x23};
        out.write(ts, 0, ts.length);
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the length is in bytes: a 4-character body gives 8.
        out.write(ud.length);
        out.write(ud, 0, ud.length);
        return out.toByteArray();
    }
}
