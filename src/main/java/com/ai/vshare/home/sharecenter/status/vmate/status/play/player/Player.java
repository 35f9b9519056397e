/*
 * The contract between BasePlayer and a video engine. Its methods set the source, control playback
 * and report position and duration, and the listener interfaces carry events back.
 * setStartPosition stores an offset for the next start(). In ApolloPlayer, release destroys the
 * view while reset only stops it.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.player;

import android.net.Uri;
import android.view.View;

public interface Player {
    void setSource(Uri videoUri);

    int getDuration();

    int getCurrentPosition();

    void seekToStart();

    void start();

    void pause();

    void stop();

    void release();

    void reset();

    void setStartPosition(long position);

    /**
     * @return 播放器的View
     */
    View getView();

    void setCompletionListener(CompletionListener listener);

    void setInfoListener(InfoListener listener);

    /**
     * 播放前准备，修改配置
     */
    void applyOption();

    void setPlaybackListener(PlaybackListener listener);

    void setPreparedListener(PreparedListener listener);

    interface BufferingListener {}

    interface CompletionListener {
        void onCompletion();
    }

    interface ErrorListener {
        boolean onError();
    }

    interface FlagListener {}

    interface InfoListener {
        /**
         * Returns whether the event was handled; ApolloPlayer hands this result back to its
         * VideoView.
         */
        boolean onInfo(int what, int extra);
    }

    interface MapListener {}

    interface TrackListener {}

    interface UriListener {}

    interface PreparedListener{
        void onPrepared();
    }

    interface PlaybackListener {
        void onPlaying();

        void onPaused();
    }
}
