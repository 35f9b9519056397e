package com.dravavel.shareit.api.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravavel.shareit.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** The hotspot SSID carries the work mode and the user's name, and is kept per user. */
@RunWith(RobolectricTestRunner.class)
public class SsidHelperTest {

    @Test
    public void ssidIsValidCarriesTheNameAndIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        UserSession.appContext = app;
        UserSession.setUserName("Ana's phone");

        String ssid = SsidHelper.getSsid();
        assertTrue(ssid, SsidHelper.isValidSsid(ssid));
        assertEquals("Ana's phone", SsidHelper.decodeSsid(ssid));
        assertEquals(ssid, SsidHelper.getSsid());
        assertFalse(SsidHelper.isValidSsid("Zabc-name"));

        byte[] payload = "share link".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(payload, SsidHelper.fromBase64(SsidHelper.toBase64(payload)));
    }

    @Test
    public void longNameWithEmojiIsCutToWholeCharactersWithinTheSsid() {
        UserSession.appContext = RuntimeEnvironment.getApplication();
        UserSession.setUserName("Ana's phone \uD83D\uDE00\uD83D\uDE00\uD83D\uDE00");

        String ssid = SsidHelper.getSsid();
        // The name is cut at 18 UTF-8 bytes, so the SSID stays within Wi-Fi's 32 bytes.
        assertEquals("Ana's phone \uD83D\uDE00", SsidHelper.decodeSsid(ssid));
        assertTrue(ssid, ssid.length() <= 32);
    }
}
