// Stand-in for the Apollo player SDK's native player class (SDK not available): playback is
// handed to android.media.MediaPlayer, whose version is the platform's.
package com.UCMobile.Apollo;

import android.os.Build;

public final class MediaPlayer {
    private MediaPlayer() {
    }

    public static String getVersionString() {
        return "android.media.MediaPlayer/" + Build.VERSION.SDK_INT;
    }
}
