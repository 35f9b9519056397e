// Stand-in for the Apollo SDK's app-facing MediaPlayer (SDK not available): a client of the
// SDK's PlayerController for one URI, whose MSE player hands playback to
// android.media.MediaPlayer. Events reach the listeners that are set.
package com.uc.apollo.media;

import android.net.Uri;

import com.uc.apollo.media.base.IdGenerator;
import com.uc.apollo.media.impl.MediaPlayerClient;
import com.uc.apollo.media.impl.PlayerController;

public class MediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp, int duration, int width, int height);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    private final int playerId = IdGenerator.next();
    private PlayerController controller;
    private int videoWidth;
    private int videoHeight;
    public OnPreparedListener onPreparedListener;
    public OnCompletionListener onCompletionListener;
    public OnErrorListener onErrorListener;
    public OnInfoListener onInfoListener;

    private final MediaPlayerClient client = new MediaPlayerClient() {
        @Override
        public void onPrepared(int duration, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(MediaPlayer.this, duration, width, height);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            videoWidth = width;
            videoHeight = height;
        }

        @Override
        public void onCompletion() {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(MediaPlayer.this);
            }
        }

        @Override
        public void onError(int what, int extra) {
            if (onErrorListener != null) {
                onErrorListener.onError(MediaPlayer.this, what, extra);
            }
        }

        @Override
        public void onInfo(int what, int extra) {
            if (onInfoListener != null) {
                onInfoListener.onInfo(MediaPlayer.this, what, extra);
            }
        }
    };

    public void setDataSource(Uri uri) {
        release();
        controller = client.open(uri, true, playerId);
    }

    public PlayerController getController() {
        return controller;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void release() {
        client.close();
        controller = null;
    }
}
