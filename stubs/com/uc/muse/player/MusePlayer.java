// Stand-in for the Muse player SDK's listener types (SDK not available): what a player tells its
// listeners about preparation, play state and the end of a video.
package com.uc.muse.player;

public interface MusePlayer {
    interface PreparedListener {
        /** True when the listener has handled the start itself. */
        boolean onPrepared();
    }

    interface EndListener {
        void onEnd();
    }

    /** Player information; its callers take no callback from it. */
    interface InfoListener {
    }

    interface PlayStateListener {
        void onPause();

        void onStop();

        void onResume();

        void onPlay();
    }
}
