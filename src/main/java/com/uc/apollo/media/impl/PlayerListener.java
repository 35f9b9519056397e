/*
 * Callback contract through which a player reports preparation, size, duration, seeks, completion,
 * errors, info, state changes, statistics and generic messages. Each call carries the player id.
 * EmptyPlayerListener implements every method as a no-op, with onError2 returning false, for
 * callers that need a listener but no reaction.
 */
package com.uc.apollo.media.impl;

import java.util.HashMap;

public interface PlayerListener {
    void onSeekComplete2(int playerId);

    void onDurationChanged2(int playerId, int duration);

    void onVideoSizeChanged2(int playerId, int width, int height);

    void onPrepared2(int playerId, int duration, int videoWidth, int videoHeight);

    void onMessage2(int playerId, int what, int arg, Object obj);

    void onStatisticUpdate(int playerId, int devStatus, HashMap<String, String> statistics);

    void onStateChanged(int playerId, PlayerState oldState, PlayerState newState);

    void onCompletion(int playerId);

    /**
     * The boolean result is up to the implementation: MediaPlayerEventRelay always returns true,
     * EmptyPlayerListener false.
     */
    boolean onError2(int playerId, int what, int extra);

    void onInfo2(int playerId, int what, int extra);

    class EmptyPlayerListener implements PlayerListener {
        @Override
        public void onSeekComplete2(int playerId) {
        }

        @Override
        public void onDurationChanged2(int playerId, int duration) {
        }

        @Override
        public void onVideoSizeChanged2(int playerId, int width, int height) {
        }

        @Override
        public void onPrepared2(int playerId, int duration, int videoWidth, int videoHeight) {
        }

        @Override
        public void onMessage2(int playerId, int what, int arg, Object obj) {
        }

        @Override
        public void onStatisticUpdate(int playerId, int devStatus, HashMap<String, String> statistics) {
        }

        @Override
        public void onStateChanged(int playerId, PlayerState oldState, PlayerState newState) {
        }

        @Override
        public void onCompletion(int playerId) {
        }

        @Override
        public boolean onError2(int playerId, int what, int extra) {
            return false;
        }

        @Override
        public void onInfo2(int playerId, int what, int extra) {
        }
    }
}
