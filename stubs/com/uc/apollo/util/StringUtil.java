// Stand-in for the Apollo SDK's string helper (SDK not available).
package com.uc.apollo.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
