// Stand-in for the Apollo player SDK's playback helper (SDK not available): autoplay starts the
// controller.
package com.uc.apollo.media.base;

import com.uc.apollo.media.impl.PlayerController;

public final class PlaybackHelper {
    private PlaybackHelper() {
    }

    public static void autoPlay(PlayerController controller) {
        controller.startPlayback();
    }
}
