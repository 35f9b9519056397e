// Stand-in for the Apollo SDK's CPU feature probe (SDK and its native code not available): no
// feature bit is reported, as no native player is needed.
package com.UCMobile.Apollo.util;

public final class CPU {
    private CPU() {
    }

    public static int getFeature() {
        return 0;
    }
}
