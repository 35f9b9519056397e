/*
 * Throws NullPointerException for a null value and otherwise returns it unchanged.
 */
package com.ai.vshare.util;

public final class NullChecks {

    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
