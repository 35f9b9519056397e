// Stand-in for the Apollo SDK's VideoView (SDK not available): a view whose TextureView surface
// renders an Apollo MediaPlayer. Extra-info codes go out as the SDK's: 1003 playing, 1004 paused,
// 1016 ended.
package com.uc.apollo.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.uc.apollo.media.MediaPlayer;
import com.uc.apollo.media.impl.PlayerController;

import java.util.HashMap;
import java.util.Map;

public class VideoView extends FrameLayout {
    public interface OnExtraInfoListener {
        void onExtraInfo(MediaPlayer mp, int what, int extra, Object obj);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Map<Integer, String> options = new HashMap<>();
    private OnExtraInfoListener extraInfoListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private OnInfoListener infoListener;
    private Surface surface;

    public VideoView(Context context, int type, boolean useTexture) {
        super(context);
        TextureView texture = new TextureView(context);
        texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                surface = new Surface(st);
                PlayerController controller = mediaPlayer.getController();
                if (controller != null) {
                    controller.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                PlayerController controller = mediaPlayer.getController();
                if (controller != null) {
                    controller.setSurface(null);
                }
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
        addView(texture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mediaPlayer.onPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp, int duration, int width, int height) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp, duration, width, height);
                }
            }
        };
        mediaPlayer.onCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                extraInfo(1016);
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        };
        mediaPlayer.onInfoListener = new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(mp, what, extra);
            }
        };
    }

    public void setOnExtraInfoListener(OnExtraInfoListener listener) {
        extraInfoListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        mediaPlayer.setDataSource(uri);
        if (surface != null) {
            mediaPlayer.getController().setSurface(surface);
        }
    }

    public void setOption(int key, String value) {
        options.put(key, value);
    }

    public PlayerController getController() {
        return mediaPlayer.getController();
    }

    public void start() {
        PlayerController controller = mediaPlayer.getController();
        if (controller != null) {
            controller.startPlayback();
            extraInfo(1003);
        }
    }

    public void pause() {
        PlayerController controller = mediaPlayer.getController();
        if (controller != null) {
            controller.pausePlayback();
            extraInfo(1004);
        }
    }

    public void seekTo(int msec) {
        PlayerController controller = mediaPlayer.getController();
        if (controller != null) {
            controller.seekTo(msec);
        }
    }

    public int getCurrentPosition() {
        PlayerController controller = mediaPlayer.getController();
        return controller != null ? controller.getCurrentPosition() : 0;
    }

    public long getDuration() {
        PlayerController controller = mediaPlayer.getController();
        return controller != null ? controller.getDuration() : 0;
    }

    public void stopPlayback() {
        mediaPlayer.release();
    }

    public void destroy() {
        mediaPlayer.release();
        removeAllViews();
    }

    private void extraInfo(int what) {
        if (extraInfoListener != null) {
            extraInfoListener.onExtraInfo(mediaPlayer, what, 0, null);
        }
    }
}
