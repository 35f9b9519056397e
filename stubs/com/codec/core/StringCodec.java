// Stand-in for the StringCodec helper (not available): Base64 text of bytes, without line
// breaks, over android.util.Base64.
package com.codec.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class StringCodec {
    private StringCodec() {
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws UnsupportedEncodingException {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(e.getMessage());
        }
    }
}
