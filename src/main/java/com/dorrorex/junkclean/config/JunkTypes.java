/*
 * Holds two fixed code lists; the selected list leaves out 0 and 4.
 */
package com.dorrorex.junkclean.config;

public final class JunkTypes {

    public static final int[] allTypes = {
        0, 1, 2, 3, 4, 5
    };

    public static final int[] selectedTypes = {
        1, 2, 3, 5
    };
}
