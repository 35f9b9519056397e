package com.ai.vshare.home.sharecenter.status.vmate.status.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request encoding of the device id (params ds/ni, sent with encrypt=1): AES/ECB/PKCS5Padding,
 * URL-safe Base64 without padding or line breaks. The key is the placeholder of the protocol,
 * like the sign secret of UcParams; the server side uses the same one.
 */
public final class AesCipher {
    static final String KEY = "YOUR_AES_KEY_16B";

    /** Gives "" when the text is empty or the cipher fails. */
    public static String encrypt(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(Charset.forName("UTF-8")), "AES"));
            byte[] out = cipher.doFinal(text.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            return "";
        }
    }
}
