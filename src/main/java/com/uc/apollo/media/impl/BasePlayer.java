/*
 * Turns decoder-side events into listener callbacks that are delivered through a Handler created
 * on first use. State changes, size and prepare info, seek completion and generic messages reach
 * the listener on that handler's thread in the order they were posted. notifyMediaInfo reads
 * width, height and duration from the DemuxerConfig stored by setDemuxerConfig, so a config must
 * be set before it runs.
 */
package com.uc.apollo.media.impl;

import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.uc.apollo.media.codec.DemuxerConfig;
import com.uc.apollo.media.codec.ParticleLayer;

import java.lang.ref.WeakReference;

abstract class BasePlayer extends MediaPlayerBase {

    private Handler handler;

    /**
     * Holds the player weakly so queued messages do not keep it reachable; a message that arrives
     * after the player is collected is dropped.
     */
    final class PlayerHandler extends Handler {
        WeakReference<BasePlayer> playerRef;

        PlayerHandler(BasePlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public final void handleMessage(Message msg) {
            BasePlayer player = playerRef.get();
            if (player == null) {
                return;
            }
            switch (msg.what) {
                // state changed
                case 1:
                    player.setState(PlayerState.fromCode(msg.arg1));
                    break;

                // video size changed
                case 2:
                    player.listener.onVideoSizeChanged2(player.playerId, msg.arg1, msg.arg2);
                    break;

                // prepared: duration, width, height
                case 3:
                    // The obj is the three-element array built in notifyMediaInfo, in the order
                    // duration, width, height.
                    int[] info = (int[])msg.obj;
                    player.listener.onPrepared2(player.playerId, info[0], info[1], info[2]);
                    break;

                // seek complete
                case 4:
                    player.listener.onSeekComplete2(player.getPlayerId());
                    break;

                // generic message
                case 5:
                // Code 56 is delivered like 5, with arg1 holding the caller's original code; it
                // keeps its own code only so postMessage can remove queued copies.
                case 56:
                    player.listener.onMessage2(player.playerId, msg.arg1, msg.arg2, msg.obj);
                    break;
            }
        }
    };

    protected Surface surface;

    protected DemuxerConfig demuxerConfig = null;

    protected BasePlayer(int playerId, String tag, String name) {
        super(playerId, tag, name);
    }

    @Override
    public void setDemuxerConfig(DemuxerConfig config) {
        super.setDemuxerConfig(config);
        this.demuxerConfig = config;
    }

    @Override
    public void notifyMediaInfo() {
        super.notifyMediaInfo();

        int videoWidth = demuxerConfig.getVideoWidth();
        int videoHeight = demuxerConfig.getVideoHeight();
        // Size is posted before prepare, so the listener sees onVideoSizeChanged2 and then
        // onPrepared2 with the same width and height.
        getHandler().obtainMessage(2, videoWidth, videoHeight).sendToTarget();
        int duration = demuxerConfig.getDuration();
        getHandler().obtainMessage(3, new int[] { duration, videoWidth, videoHeight }).sendToTarget();
    }

    protected final void postPlaybackEnded() {
        getHandler().obtainMessage(4).sendToTarget();
    }

    protected final void postMessage(int what, int arg, Object obj) {
        // Removing queued 56 messages first means that, of several 56 posts made before the
        // handler runs, only the last is delivered.
        if (what == 56) {
            getHandler().removeMessages(what);
        }
        // arg1 carries the caller's code and arg2 its argument, which the handler passes to
        // onMessage2 as what and arg.
        getHandler().obtainMessage(what == 56 ? 56 : 5, what, arg, obj).sendToTarget();
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that makes the first
     * call here.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new PlayerHandler(this);
        }
        return handler;
    }

    @Override
    public boolean onDemuxerData(ParticleLayer particle) {
        // The base accepts and discards demuxer data and always returns true.
        return true;
    }
}
