// Stand-in for the Apollo player SDK entry class (SDK and its native libraries not available).
package com.UCMobile.Apollo;

public final class Apollo {
    private Apollo() {
    }

    public static String getBuildSeq() {
        return "0";
    }
}
