package com.dorrorex.transport;

public final class BitUtil {
    public static boolean hasFlag(final long flags, final long bit) {
        return (flags & bit) != 0L;
    }
}
