/*
 * Wraps a byte array and gives it value equality over its bytes, with a hash computed on first use
 * and cached. Text is stored as its UTF-8 bytes and read back as UTF-8. wrap keeps the caller's
 * array as it is, so later writes to that array change this value and can leave the cached hash
 * out of date.
 */
package com.dorrorex.protocol;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public final class ByteString {

    public static final ByteString EMPTY = new ByteString(new byte[0]);
    /**
     * Package-visible, so other protocol classes read the bytes directly.
     */
    final byte[] data;
    /**
     * Zero means not yet computed. Because it is volatile, a hash computed on one thread is
     * visible to others, and a race only recomputes the same number.
     */
    private volatile int cachedHash = 0;

    private ByteString(byte[] data) {
        this.data = data;
    }

    static ByteString wrap(byte[] data) {
        return new ByteString(data);
    }

    /** The UTF-8 bytes of text. */
    public ByteString(String text) {
        this(text.getBytes(StandardCharsets.UTF_8));
    }

    public static ByteString fromString(String text) {
        return new ByteString(text);
    }

    private String toUtf8() {
        try {
            return new String(this.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The checked exception must still be caught, so it is rethrown unchecked.
            throw new RuntimeException("UTF-8 not supported?", e);
        }
    }

    @Override
    public final String toString() {
        try {
            // Any RuntimeException from decoding becomes an empty string here.
            return toUtf8();
        } catch (RuntimeException e) {
            return "";
        }
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ByteString)) {
            return false;
        }
        byte[] bytes = this.data;
        int length = bytes.length;
        ByteString byteString = (ByteString) obj;
        byte[] otherBytes = byteString.data;
        // Lengths are compared first so the loop can index both arrays.
        if (length != otherBytes.length) {
            return false;
        }
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            } else if (bytes[i] != otherBytes[i]) {
                equal = false;
                break;
            } else {
                i++;
            }
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        int hash = this.cachedHash;
        if (hash == 0) {
            byte[] bytes = this.data;
            int length = bytes.length;
            // Seeded with the length. For example, bytes {1,2} give (2*31+1)*31+2 = 1955. Bytes
            // are signed, so values above 127 add negative amounts, and EMPTY ends as 0 and is
            // cached as 1.
            hash = length;
            for (int index = 0; index < length; index++) {
                hash = (hash * 31) + bytes[index];
            }
            // 0 marks "not computed yet", so it is never cached as a result
            if (hash == 0) {
                hash = 1;
            }
            this.cachedHash = hash;
        }
        return hash;
    }
}
