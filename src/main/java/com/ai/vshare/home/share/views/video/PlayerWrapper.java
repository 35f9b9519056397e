/*
 * Sits between a MediaPlayer and the real listeners: on prepare it starts playback and sets state
 * to PLAYING, on completion it sets state to COMPLETED, and then it forwards each event to
 * whichever listener is set. The views read state to decide what to show.
 */
package com.ai.vshare.home.share.views.video;

import android.media.MediaPlayer;

public final class PlayerWrapper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    public MediaPlayer.OnCompletionListener completionListener; //播放完成监听
    public MediaPlayer.OnPreparedListener preparedListener; //准备完成监听
    public MediaPlayer.OnVideoSizeChangedListener videoSizeListener; //播放尺寸变化监听
    MediaPlayer player; // 播放器
    int state = IDLE; //播放器状态

    public static final int IDLE = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;
    public static final int COMPLETED = 3;

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts before the outside listener runs, so state already reads PLAYING inside
        // that listener.
        mediaPlayer.start();
        state = PlayerWrapper.PLAYING;
        if (preparedListener != null) {
            preparedListener.onPrepared(mediaPlayer);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        state = PlayerWrapper.COMPLETED;
        if (completionListener != null) {
            completionListener.onCompletion(mediaPlayer);
        }
    }
}
