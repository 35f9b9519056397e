/*
 * Computes one blended channel value, returning 0 when aO is zero to avoid dividing by zero.
 */
package com.dorrorex.util;

/**
 * 透明度混合计算
 * 
 *
 */
public final class AlphaBlendUtils {
    static int blendChannel(int aA, int aB, int oA, int oB, int aO) {
        if (aO == 0) {
            return 0;
        }

        return (aA * 255 * aB + oA * oB * (255 - aB)) / (aO * 255);
    }
}
