// Stand-in for the Muse player SDK's play-view contract (SDK not available): the display states a
// player view is switched to.
package com.uc.muse.player;

public interface IPlayView {
    final class State {
        public static final int STATE_Default = 0;
        public static final int STATE_Loading = 1;
        public static final int STATE_Playing = 2;
        public static final int STATE_FinishWifi = 3;
        public static final int STATE_FinishError = 4;
        public static final int STATE_FinishNormal = 5;

        private State() {
        }
    }
}
