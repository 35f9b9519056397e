/*
 * Connects a PagePlayer to the library player base class. load hands the arguments to the
 * PagePlayer and has it build and load its item. startPlaying records timing and view statistics
 * and then calls play. b, c and d run the superclass first and then stop, release or reset the
 * PagePlayer, while e reports whether it is playing. PagePlayer events arrive through
 * playerListener, which reports load statistics and passes them on to the listeners held in k and
 * j.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.player;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.uc.muse.player.MusePlayer;

public final class StatusPlayer extends com.uc.muse.b.a_2 {
    public PagePlayer pagePlayer = new PagePlayer();
    public com.uc.muse.a_2.a_3 config;
    /** Told when a started video stops (b()). */
    public MusePlayer.EndListener endListener;
    public MusePlayer.InfoListener infoListener;
    /**
     * Attached to the PagePlayer only in load; before the first load, the PagePlayer's events have
     * no listener.
     */
    private final PlayerListener playerListener = new PlayerListener() {
        @Override
        public final void onStart() {
            // A start reports load stat "0" and onPlaying reports "1". Both onPlaying and render
            // start call k.onPlay.
            StatsReporter.reportVideoLoad("0");
            if (k != null) {
                k.onResume();
            }
        }

        @Override
        public final void onPlaying() {
            StatsReporter.reportVideoLoad("1");
            if (k != null) {
                k.onPlay();
            }
        }

        @Override
        public final void onRenderStart() {
            if (k != null) {
                k.onPlay();
            }
        }

        @Override
        public final void onPause() {
            if (k != null) {
                k.onPause();
            }
        }

        @Override
        public final void onPrepared() {
            if (j != null) {
                j.onPrepared();
            }
        }

    };

    public StatusPlayer() {
        super(AppContext.appContext);
    }

    public final void startPlaying() {
        CommonUtils.recordStartTime("playStatusStart", System.currentTimeMillis());
        StatsReporter.reportViewStart();
        // Plays whatever item the last load installed. With no item, play still asks the player to
        // start and then fires onStart.
        pagePlayer.play();
    }

    @Override
    public final void b() {
        super.b();
        pagePlayer.stop();
        if (endListener != null) {
            endListener.onEnd();
        }
    }

    /** A play-state listener goes to k, an info listener is kept. */
    public final void addListener(Object listener) {
        if (listener instanceof MusePlayer.PlayStateListener) {
            // A later listener of the same kind replaces the earlier one. An object implementing
            // both interfaces is kept in both places.
            k = (MusePlayer.PlayStateListener) listener;
        }
        if (listener instanceof MusePlayer.InfoListener) {
            infoListener = (MusePlayer.InfoListener) listener;
        }
    }

    @Override
    public final void c() {
        super.c();
        pagePlayer.release();
    }

    @Override
    public final void d() {
        super.d();
        pagePlayer.reset();
    }

    @Override
    public final boolean e() {
        return pagePlayer.isPlaying();
    }

    public final void load(PlayerArgs playerArgs) {
        // The listener is attached first and the args are replaced next, a null keeping the
        // previous ones, and only then is the item built from them.
        pagePlayer.listener = playerListener;
        pagePlayer.setArgs(playerArgs);
        pagePlayer.prepareMediaItem();
    }
}
