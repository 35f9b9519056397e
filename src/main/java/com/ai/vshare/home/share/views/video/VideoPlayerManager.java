/*
 * A process-wide single manager that owns the MediaPlayer through a PlayerWrapper and runs all
 * player work on its own HandlerThread, chosen by message code: 1 release, 2 seek to a percent, 3
 * pause, 4 progress poll, 5 start, 6 release surface, 7 build and prepare a new player. The public
 * methods only post these messages. Prepare, completion and progress results go through
 * ThreadPools.postToMain to the attached PlaybackControls. A player is built only by message 7,
 * which loadVideo sends when a surface is ready and the view sends when its texture becomes
 * available.
 */
package com.ai.vshare.home.share.views.video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;

import com.dorrorex.stat.StatEvents;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;

/**
 * 视频播放器管理类
 */
public final class VideoPlayerManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        TextureView.SurfaceTextureListener {
    /**
     * A cached copy of InstanceHolder.instance.
     */
    private static VideoPlayerManager instance;
    public Handler handler; // 播放视频
    /**
     * Shared with the views, which read its state; player.player is created and released only
     * inside the handler.
     */
    public PlayerWrapper player;
    public PlaybackControls controls;
    /**
     * Percent (0..100) to seek to when the next player prepares, instead of letting it play; -1
     * means none.
     */
    public int pendingSeek = -1;
    /**
     * Wraps the view's texture; it is created in message 7 and reused by later loads.
     */
    private Surface surface;
    private String videoUrl;
    /**
     * volatile because it is written both from the view's texture callbacks and in message 6 on
     * the handler thread.
     */
    private volatile boolean surfaceReady = false;

    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            // InstanceHolder is initialised on first access, which creates the single manager and
            // starts its thread.
            instance = VideoPlayerManager.InstanceHolder.instance;
        }
        return instance;
    }

    private VideoPlayerManager() {
        // player operations run on their own thread
        HandlerThread thread = new HandlerThread("MediaManager");
        // getLooper blocks until the started thread has its looper, so the handler can be built
        // right after.
        thread.start();
        Looper looper = thread.getLooper();
        this.handler = new PlayerMessageHandler(looper);

        player = new PlayerWrapper();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // The new texture is wrapped only if no Surface exists yet; the player is then rebuilt for
        // the current URL.
        surfaceReady = true;
        updateSurface(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surfaceReady = false;
        // Returning false tells TextureView not to release the texture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Any queued poll is removed before one is sent, so only one progress loop runs.
        this.handler.removeMessages(4);
        this.handler.sendEmptyMessage(4);
        // A pending seek applies only to a player rebuilt from a new texture, because loadVideo
        // resets it. The already started player is paused and moved to that percent, and the
        // controls are not told.
        if (pendingSeek >= 0) {
            pause();
            seekTo(pendingSeek);
            pendingSeek = -1;
        } else {
            ThreadPools.postToMain(new Runnable() {
                @Override
                public void run() {
                    WaLog.Builder builder = new WaLog.Builder();
                    builder.logType = "event";
                    builder.module = "v_play";
                    builder.action = "v_p_ok";
                    builder.send();
                    if (controls != null) {
                        controls.onPrepared();
                    }
                }
            });
        }
    }

    public void loadVideo(String str) {
        // Clears any pending seek and stores the URL. Only when the surface is ready does it post
        // message 7 with a null texture, so the existing Surface is reused.
        this.pendingSeek = -1;
        this.videoUrl = str;
        if (this.surfaceReady) {
            updateSurface(null);
        }
        // Set on each load; PlayerWrapper forwards its prepare and completion callbacks here.
        this.player.preparedListener = this;
        this.player.completionListener = this;

        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "event";
        builder.module = "v_play";
        builder.action = "v_p_start";
        builder.send();
    }

    private void updateSurface(SurfaceTexture st) {
        // Earlier queued setup requests are dropped, so a burst of loads builds one player.
        handler.removeMessages(7);
        Message msg = Message.obtain();
        msg.obj = st;
        msg.what = 7;
        this.handler.sendMessage(msg);
    }

    public void pause() {
        // Queued polls are dropped so that no later progress tick is scheduled for a paused
        // player.
        this.handler.removeMessages(4);
        this.handler.sendEmptyMessage(3);
    }

    public void setPendingSeek(int pos) {
        // Only positive percents are kept; 0 leaves the previous value.
        if (pos > 0) {
            this.pendingSeek = pos;
        }
    }

    public void resume() {
        // Start (5) is queued before the poll (4), so the poll sees isPlaying true and keeps
        // rescheduling itself.
        this.handler.removeMessages(4);
        this.handler.sendEmptyMessage(5);
        this.handler.sendEmptyMessage(4);
    }

    /**
     * 拖动滚动条时播放器改变进度
     */
    public void seekTo(int i) {
        // i is a percent of the duration; the handler turns it into milliseconds, e.g. 25 of a
        // 200000 ms video is 50000 ms.
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = i;
        this.handler.sendMessage(msg);
    }

    public boolean isPlaying() {
        // false when no player has been built or it has been released.
        if (player.player != null)
            return player.player.isPlaying();
        return false;
    }

    public int getDuration() {
        // MediaPlayer reports milliseconds; this is 0 when there is no player.
        int duration = 0;
        if (player.player != null)
            duration = player.player.getDuration();
        return duration;
    }

    public void release() {
        // Every queued message (polls, seeks, a pending setup) is dropped first, so nothing queued
        // earlier runs after the release.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.sendEmptyMessage(1);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Also called with null after a failed setup; it only notifies the controls, since state
        // is set by PlayerWrapper or by the failure path.
        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
                if (controls != null) {
                    controls.onCompletion();
                }
            }
        });
    }

    static final class InstanceHolder {
        public static VideoPlayerManager instance = new VideoPlayerManager();
    }

    final class PlayerMessageHandler extends Handler {
        public PlayerMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1: {
                        // The state goes to IDLE, and the reference is cleared so that later
                        // messages see no player.
                        player.state = PlayerWrapper.IDLE;
                        if (player.player != null) {
                            player.player.release();
                            player.player = null;
                        }
                    }
                    break;
                    case 2: {
                        // Integer math, duration × percent / 100: e.g. 180000 × 43 / 100 = 77400
                        // ms. Without a player the duration is 0 and no seek runs.
                        int pos = getInstance().getDuration() * (Integer) msg.obj / 100;
                        if (player.player != null) {
                            player.player.seekTo(pos);
                        }
                    }
                    break;
                    case 3: {
                        player.state = PlayerWrapper.PAUSED;
                        if (player.player != null) {
                            player.player.pause();
                        }
                    }
                    break;
                    case 4: {
                        //Also remember to update the progress
                        if (getInstance().isPlaying()) {
                            final int duration = getInstance().getDuration();
                            final int currentPosition = player.player != null ? player.player.getCurrentPosition() : 0;
                            // Thousandths, to match the seek bar: 45000 of 180000 ms gives 250.
                            // The values are final so the posted runnable shows this tick's
                            // numbers.
                            final int percentage = (int) (currentPosition * 1000.0f / duration);
                            this.sendEmptyMessageDelayed(4, 200);
                            ThreadPools.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (controls != null)
                                        controls.updateProgress(currentPosition, percentage, duration);
                                }
                            });
                        }
                    }
                    break;
                    case 5: {
                        player.state = PlayerWrapper.PLAYING;
                        if (player.player != null) {
                            player.player.start();
                        }
                    }
                    break;
                    case 6: {
                        // Marks the surface not ready, so the next load only records its URL until
                        // a new texture arrives.
                        if (surface != null) {
                            surface.release();
                            surface = null;
                            surfaceReady = false;
                        }
                    }
                    break;
                    case 7: {
                        // A null obj, as sent by loadVideo, reuses the existing Surface.
                        if (surface == null && msg.obj instanceof SurfaceTexture) {
                            SurfaceTexture st = (SurfaceTexture) msg.obj;
                            surface = new Surface(st);
                        }
                        // Without a valid surface no player is built and no callback fires.
                        if (surface != null && surface.isValid()) {
                            try {
                                if (player.player != null) {
                                    // The previous player is released first, so only one
                                    // MediaPlayer is held at a time.
                                    player.player.release();
                                    player.player = null;
                                }
                                player.player = new MediaPlayer();
                                // videoSizeListener is read only here, so it must be set before a
                                // load to take effect.
                                player.player.setOnVideoSizeChangedListener(player.videoSizeListener);
                                player.player.setOnPreparedListener(player);
                                player.player.setOnCompletionListener(player);
                                player.player.setScreenOnWhilePlaying(true);
                                player.player.setSurface(surface);
                                player.player.setDataSource(videoUrl);
                                // prepareAsync returns at once; PlayerWrapper.onPrepared later
                                // starts playback and then calls back into this manager.
                                player.player.prepareAsync();
                            } catch (Exception e) {
                                // a failed player setup is logged, the player is dropped and the
                                // controls are told, as at completion
                                StatEvents.logError("video_error", "msg = " + msg.what + ", e = " + e.toString());
                                player.state = PlayerWrapper.IDLE;
                                if (player.player != null) {
                                    player.player.release();
                                    player.player = null;
                                }
                                onCompletion(null);
                            }
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                StatEvents.logError("video_error", "msg = " + msg.what + ", e = " + e.toString() );
            }
        }
    }
}
