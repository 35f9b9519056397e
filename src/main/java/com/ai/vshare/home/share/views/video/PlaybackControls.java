package com.ai.vshare.home.share.views.video;

/**
 * The controls the player drives: shown on touch, told of progress, preparation and the end.
 */
public interface PlaybackControls {
    void showControls();

    /**
     * pos and total are in ms; permille runs 0..1000 like the seek bar.
     */
    void updateProgress(int pos, int permille, int total);

    void onPrepared();

    void onCompletion();
}
