/*
 * Reports whether flags and bit share any set bit.
 */
package com.dorrorex.transport;

public final class BitUtil {
    public static boolean intersects(final long flags, final long bit) {
        return (flags & bit) != 0L;
    }
}
