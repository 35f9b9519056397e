/*
 * Masks bytes by XOR with an eight-entry key table chosen by level, cycling the key by index, and
 * appends two check bytes built from the XOR of all plain bytes. unmask reverses this on input
 * that starts with a 16-byte header, returning null when the check bytes disagree.
 */
package com.ai.vshare.home.sharecenter.status.config;

public class XorCipher {
    public static final int[] KEYS_LEVEL3 = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] KEYS_LEVEL2 = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] KEYS_LEVEL1 = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    protected byte keyLevel = 3;

    /**
     * Any level other than 1, 2 or 3 gives null, which mask and unmask reject by returning null.
     */
    protected static int[] keysForLevel(int level) {
        if (level == 3) return KEYS_LEVEL3;
        if (level == 2) return KEYS_LEVEL2;
        if (level == 1) return KEYS_LEVEL1;
        return null;
    }

    // Output is the XORed input followed by two checksum bytes.
    public static byte[] mask(byte[] data, int[] keys) {
        // Example: 10 input bytes give 12 output bytes, and byte 9 uses keys[1]; keys are ints,
        // but only their low 8 bits survive the byte cast.
        if (data == null || keys == null || keys.length != 8) return null;
        int len = data.length;
        int outLen = len + 2;
        try {
            byte[] out = new byte[outLen];
            byte checksum = 0;
            for (int i = 0; i < len; i++) {
                byte b = data[i];
                out[i] = (byte) (keys[i % 8] ^ b);
                checksum ^= b;
            }
            out[len] = (byte) (keys[0] ^ checksum);
            out[len + 1] = (byte) (keys[1] ^ checksum);
            return out;
        } catch (Exception ignored) {
        }
        return null;
    }

    // Input starts with a 16-byte header and ends with two checksum bytes.
    public static byte[] unmask(byte[] data, int[] keys) {
        // Input shorter than 18 bytes is rejected; a 30-byte input yields 12 payload bytes read
        // from offsets 16 to 27, checked against offsets 28 and 29.
        if (data == null || data.length - 16 < 2 || keys == null || keys.length != 8) return null;
        int payloadLen = data.length - 2 - 16;
        try {
            byte[] out = new byte[payloadLen];
            byte checksum = 0;
            for (int i = 0; i < payloadLen; i++) {
                byte dec = (byte) (data[i + 16] ^ keys[i % 8]);
                out[i] = dec;
                checksum ^= dec;
            }
            if (data[payloadLen + 16] == (byte) ((keys[0] ^ checksum) & 0xFF) && data[payloadLen + 1 + 16] == (byte) ((keys[1] ^ checksum) & 0xFF)) {
                return out;
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
