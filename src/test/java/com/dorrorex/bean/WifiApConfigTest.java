package com.dorrorex.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.dorrorex.util.PayloadCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hotspot name and QR payload: what one device writes, another reads back. */
@RunWith(RobolectricTestRunner.class)
public class WifiApConfigTest {

    @Test
    public void hotspotSsidWrittenByOneDeviceIsReadByAnother() {
        // The writer's core: port - 7878, app id (base 36, may be negative), key value, avatar type.
        String core = PayloadCipher.encrypt((7880 - 7878) + "`" + "-k2x9q" + "`" + "!" + "`" + 1);
        String ssid = "swof-Tom-" + core;
        assertTrue(ssid.length() <= 32);

        // The scanner's side: split on '-', the third part is the core.
        String[] parts = ssid.split("-");
        assertEquals(3, parts.length);
        WifiApConfig config = new WifiApConfig();
        config.nameValue = parts[1];
        config.parseConfig(parts[2], true);

        assertTrue(config.isParsed);
        assertEquals(7880, config.idValue);
        assertEquals("-k2x9q", config.channelName);
        assertEquals(WifiApConfig.channelOf("-k2x9q"), config.channelValue);
        assertEquals("!", config.extraValue);
        assertEquals(1, config.sortIndex);
    }

    @Test
    public void keyValueCoreSetsTheChannelOnly() {
        WifiApConfig config = new WifiApConfig();
        config.parseConfig(PayloadCipher.encrypt("c=7`x=1"), false);
        assertEquals(7, config.channelValue);
        assertEquals(-1, config.idValue);
        assertFalse(config.isParsed);
    }

    @Test
    public void undecodableCoreLeavesConfigUnparsed() {
        WifiApConfig config = new WifiApConfig();
        config.parseConfig(PayloadCipher.encrypt("abc`x"), true);
        assertFalse(config.isParsed);
    }

    @Test
    public void qrBodyRoundTripsAndHoldsNoDash() {
        String body = "{\"s\":\"http://h/a-b~c\",\"u\":\"/sdcard/\u6587\u4ef6 \\\\x.mp4\",\"c\":true}";
        String cipher = PayloadCipher.encrypt(body);
        assertFalse(cipher.contains("-"));
        assertFalse(cipher.equals(body));
        assertEquals(body, PayloadCipher.decrypt(cipher));
    }
}
