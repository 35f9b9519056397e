// Stand-in for the Apollo player SDK's transport controls (SDK not available).
package com.uc.apollo.media;

public interface MediaPlayerController {
    void start();

    void pause();

    void seekTo(int msec);
}
