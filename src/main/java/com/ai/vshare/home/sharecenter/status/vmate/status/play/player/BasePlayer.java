/*
 * Wraps one Player (an ApolloPlayer) in a small state machine and forwards its events to a
 * PlayerListener. The constructor registers this object as the player's info, playback, completion
 * and prepared listener, so engine events return through onPrepared, onPlaying, onPaused, onInfo
 * and onCompletion. handleEvent(LOAD) installs a MediaItem and rebuilds the player if it was
 * released. After release, play, pause, stop, reset and loadUri return early until the next LOAD.
 * On completion the player rewinds and plays again, so an item loops.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.player;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dorrorex.util.AppContext;

public abstract class BasePlayer implements Player.CompletionListener, Player.InfoListener,
        Player.PlaybackListener, Player.PreparedListener {
    public static final class Phase {
        /**
         * Values held in phase; only PLAYING is checked, by isPlaying.
         */
        public static final int IDLE = 1;
        public static final int PLAYING = 2;
        public static final int PAUSED = 3;
        private static final int[] PHASES = {IDLE, PLAYING, PAUSED};

        protected Phase() {}
    }

    public static final class PlaybackState {
        /**
         * Event codes for handleEvent. Only LOAD, PLAY and PAUSE have a case; SEEK and STOP fall
         * through to default.
         */
        public static final int LOAD = 1;
        public static final int PLAY = 2;
        public static final int PAUSE = 3;
        public static final int SEEK = 4;
        public static final int STOP = 5;
        private static final int[] STATES = {LOAD, PLAY, PAUSE, SEEK, STOP};

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return STATES.clone();
        }

        protected PlaybackState() {}
    }

    /**
     * Package-private so that StatusPlayer can set it directly in load; every use checks it for
     * null.
     */
    PlayerListener listener;
    protected PlayerArgs args;
    protected Player player;
    /**
     * When true, the next play() first seeks to the start and then clears it; loadUri also clears
     * it.
     */
    protected boolean needsReload = false;
    private boolean firstLoad = true;
    public MediaItem mediaItem = null;
    private boolean seekPending = false;
    private int phase = Phase.IDLE;
    private boolean paused = false;
    /**
     * Once set, getCurrentPosition gives -1, getDuration gives 0, and most operations return
     * early. Only handleEvent(LOAD) clears it.
     */
    private boolean released = false;
    /**
     * Set while play retries through loadCurrentUrl, so the play() inside that reload cannot start
     * a second retry.
     */
    private boolean reloadingUrl = false;

    public BasePlayer() {
        args = new PlayerArgs();
        // The player is always built here, with this object registered as each of its four
        // listeners.
        player = null;
        if (player == null) {
            player = new ApolloPlayer(AppContext.appContext);
            player.setInfoListener(this);
            player.setPlaybackListener(this);
            player.setCompletionListener(this);
            player.setPreparedListener(this);
        }
    }

    public final boolean isPlaying() {
        return phase == Phase.PLAYING;
    }

    public final void handleEvent(int event, Object item) {
        switch (event) {
            case PlaybackState.LOAD:
                MediaItem newItem = (MediaItem) item;
                if (newItem != null) {
                    firstLoad = false;

                    // A different item replaces the current one. Loading the same item again only
                    // resets its duration to 0.
                    if (mediaItem != newItem) {
                        mediaItem = newItem;
                    } else {
                        // 同一个item，重置duration
                        mediaItem.duration = 0;
                    }
                    seekPending = false;

                    if (mediaItem != null) {
                        // With a start position of 0, recordPosition does nothing. updatePosition
                        // then sets the item's duration to 0 unless the player is partway through
                        // a known duration.
                        applyStartPosition(0);
                    }

                    // Clearing released lets the guarded calls reach a fresh player again.
                    if (released) {
                        // release destroyed the old player, so a new one is built and all four
                        // listeners are wired again before the flag is cleared.
                        player = new ApolloPlayer(AppContext.appContext);
                        player.setInfoListener(this);
                        player.setPlaybackListener(this);
                        player.setCompletionListener(this);
                        player.setPreparedListener(this);
                    }
                    released = false;
                    if (player != null) {
                        // The item's own start offset goes to the player, which applies it on the
                        // next start().
                        player.setStartPosition(newItem.startPosition);
                    }
                }
                break;
            case PlaybackState.PAUSE:
                setPhase(Phase.PAUSED);
                break;
            case PlaybackState.PLAY:
                setPhase(Phase.PLAYING);
                break;
            default:
                break;
        }
    }

    private void setPhase(int phase) {
        // A phase of 0 is ignored; the calls in this class pass only Phase constants.
        if (phase == 0) {
            return;
        }

        this.phase = phase;
    }

    private void applyStartPosition(int startPosition) {
        if (mediaItem != null) {
            recordPosition(startPosition);
            updatePosition(startPosition);
        }
    }

    private void recordPosition(int startPosition) {
        // Copies the player's position into the item only when both positions are positive and the
        // item has no position yet. Example: with the player at 30000 and item.position 0, it
        // stores 30000, and a later call leaves it.
        if (startPosition > 0 && getCurrentPosition() > 0) {
            if (mediaItem.position <= 0) {
                mediaItem.position = getCurrentPosition();
            }
        }
    }

    private void updatePosition(int startPosition) {
        // Leaves the duration untouched while playback lies strictly inside a known duration;
        // otherwise it writes startPosition into item.duration. Example: position 30000 of a 30000
        // duration is not inside, so onCompletion stores 30000.
        if (getCurrentPosition() > 0 && getCurrentPosition() < getDuration()) {
            return;
        }
        setDuration(startPosition);
    }

    private void setDuration(int duration) {
        mediaItem.duration = duration;
    }

    private int getDuration() {
        if (released) {
            return 0;
        } else {
            int duration = 0;
            if (player != null) {
                duration = player.getDuration();
            }
            // When the player reports 0 or less, the item's saved duration is used instead.
            if (duration <= 0
                    && mediaItem != null) {
                duration = mediaItem.duration;
            }
            return duration;
        }
    }

    private int getCurrentPosition() {
        if (released) {
            // -1 means there is no position; callers act only on values above 0.
            return -1;
        }
        if (player != null) {
            return player.getCurrentPosition();
        }
        return -1;
    }

    /**
     * 设置播放器参数
     */
    public final void setArgs(PlayerArgs args) {
        // A null argument keeps the current args.
        if (args != null) {
            this.args = args;
        }
    }

    public final void play() {
        if (needsReload) {
            rewind();
            needsReload = false;
        }
        MediaItem item = mediaItem;
        if (item != null
                && player != null) {
            player.applyOption();
            String url = item.pageUrl;
            if (url != null) {
                url.startsWith("file://");
            }
        }
        try {
            // Returning here also skips the onStart notification below.
            if (released) {
                return;
            }

            if (player != null) {
                player.start();
            }
        } catch (IllegalStateException e) {
            if (!reloadingUrl && mediaItem != null
                    && !TextUtils.isEmpty(mediaItem.getCurrentUrl())) {
                reloadingUrl = true;
                try {
                    loadCurrentUrl();
                } finally {
                    reloadingUrl = false;
                }
            }
        }
        // Reached after a start attempt, including one whose IllegalStateException was handled
        // above.
        if (listener != null) {
            listener.onStart();
        }
    }

    public final void loadUri(Uri uri) {
        // Any pending rewind is cleared, even when the player is released and no source is set.
        needsReload = false;

        if (released) {
            return;
        }
        if (player != null) {
            player.setSource(uri);
        }
    }

    private void rewind() {
        if (released) {
            return;
        }
        if (player != null) {
            player.seekToStart();
        }
    }

    public final void pause() {
        if (released) {
            return;
        }
        final Player expired = player;
        if (expired != null) {
            expired.pause();
        }
        if (listener != null) {
            listener.onPause();
        }
    }

    public final void stop() {
        if (released) {
            return;
        }
        final Player expired = player;
        if (expired != null) {
            expired.stop();
        }
    }

    public final void release() {
        if (released) {
            return;
        }
        // The flag is set before the player is released, so callbacks that check it are ignored
        // from this point on.
        released = true;
        final Player expired = player;
        if (expired != null) {
            expired.release();
        }
    }

    public final void reset() {
        if (released) {
            return;
        }
        final Player expired = player;
        if (expired != null) {
            expired.reset();
        }
    }

    /**
     * 获取播放器参数
     */
    public final PlayerArgs getArgs() {
        return args;
    }

    /**
     * 获取播放器的View
     * @return 播放器的view
     */
    public final View getView() {
        if (player != null) {
            return player.getView();
        }
        return null;
    }

    /**
     * A hook for reloading the item's current URL. Any exception during the reload is swallowed,
     * so play's catch path does not throw from here.
     */
    protected void loadCurrentUrl() {
        try {
            MediaItem urlItem = mediaItem;
            if (urlItem == null) {
                return;
            }

            String url = urlItem.getCurrentUrl();
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                loadUri(uri);
                play();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onPrepared() {
        if (released) {
            return;
        }

        seekPending = true;
        // The listener hears onPrepared only while an item is loaded.
        if (mediaItem != null &&
                listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public final void onPlaying() {
        handleEvent(PlaybackState.PLAY, null);

        if (listener != null) {
            listener.onPlaying();
        }
    }

    @Override
    public final void onPaused() {
        handleEvent(PlaybackState.PAUSE, null);
    }

    @Override
    public final boolean onInfo(int info, int extra) {
        if (released) {
            return false;
        }

        // Info code 3 is forwarded as onRenderStart. The method returns true for every code unless
        // the player is released.
        if (info == 3) {
            if (listener != null) {
                listener.onRenderStart();
            }
        }
        return true;
    }

    @Override
    public final void onCompletion() {
        if (released) {
            return;
        }

        // Saves the end position into the item and updates its duration before the replay starts.
        int currentPosition = getCurrentPosition();
        applyStartPosition(currentPosition);

        if (mediaItem == null) {
            return;
        }

        // Rewinding and playing restart the same item, so playback loops; the phase is also set to
        // PLAYING directly.
        rewind();
        play();
        setPhase(Phase.PLAYING);
    }
}
