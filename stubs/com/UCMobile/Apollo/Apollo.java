// Stand-in for the Apollo player SDK entry class (SDK and its native libraries not available):
// playback is handed to android.media.MediaPlayer, so no native library has to be loaded or
// extracted.
package com.UCMobile.Apollo;

import android.content.Context;

public final class Apollo {
    private Apollo() {
    }

    public static boolean isInitialized(Context context) {
        return true;
    }

    /** There is no native library to extract. */
    public static boolean extractLibs(String zipPath, String targetDir, String version) {
        return false;
    }

    public static String getBuildSeq() {
        return "0";
    }
}
