package com.ai.vshare.home.sharecenter.status.vmate.status.play.player;

/**
 * Playback events that BasePlayer hands to its owner (StatusPlayer).
 */
public interface PlayerListener {
    void onStart();

    void onPlaying();

    void onRenderStart();

    void onPause();

    void onPrepared();
}
