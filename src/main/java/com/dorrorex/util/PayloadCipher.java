package com.dorrorex.util;

/**
 * Reversible encoding of the peer payloads that two instances of the app exchange: the core of the
 * hotspot SSID ("swof-name-core") and the body of the QR share link. The output is printable
 * ASCII without '-', so it can sit between the SSID's '-' separators, and it keeps the input's
 * length except for one extra character per '-' or '~'. Characters outside printable ASCII pass
 * through unchanged.
 */
public final class PayloadCipher {
    private static final String ALPHABET;
    private static final String KEY = "swof";

    static {
        StringBuilder sb = new StringBuilder();
        for (char c = ' '; c <= '~'; c++) {
            if (c != '-') {
                sb.append(c);
            }
        }
        ALPHABET = sb.toString();
    }

    /** '~' escapes itself ("~~") and '-' ("~_"); each other character is shifted by the key. */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(plain.length() + 4);
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            if (c == '~') {
                escaped.append("~~");
            } else if (c == '-') {
                escaped.append("~_");
            } else {
                escaped.append(c);
            }
        }
        return shift(escaped.toString(), 1);
    }

    public static String decrypt(String cipher) {
        if (cipher == null) {
            return null;
        }
        String escaped = shift(cipher, -1);
        StringBuilder plain = new StringBuilder(escaped.length());
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            if (c == '~' && i + 1 < escaped.length()) {
                i++;
                plain.append(escaped.charAt(i) == '_' ? '-' : '~');
            } else {
                plain.append(c);
            }
        }
        return plain.toString();
    }

    public static String decode(String cipher) {
        return decrypt(cipher);
    }

    private static String shift(String text, int direction) {
        int n = ALPHABET.length();
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int index = ALPHABET.indexOf(c);
            if (index < 0) {
                sb.append(c);
                continue;
            }
            int k = KEY.charAt(i % KEY.length()) + i;
            sb.append(ALPHABET.charAt(((index + direction * k) % n + n) % n));
        }
        return sb.toString();
    }
}
