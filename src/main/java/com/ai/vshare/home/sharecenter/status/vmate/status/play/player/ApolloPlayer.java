/*
 * Adapts the library VideoView to the Player interface, so BasePlayer can drive playback through
 * that interface. The constructor initialises the library, builds one VideoView and installs an
 * extra-info handler that turns event codes into state changes and playback callbacks. Each
 * listener setter stores the caller's listener in a field and registers a fixed inner callback
 * with the view. That callback reads the field when the event fires, so a listener set later
 * replaces the earlier one. A pending start offset is kept until start() applies it with a seek.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.uc.apollo.Initializer;
import com.uc.apollo.media.MediaPlayer;
import com.uc.apollo.widget.VideoView;

import java.util.Map;

public final class ApolloPlayer implements Player {
    private static boolean initialized;
    /**
     * The last non-empty URL reported with event 1014.
     */
    private String currentUrl;
    private VideoView videoView;
    private InfoListener infoListener;
    private PlaybackListener playbackListener;
    private PreparedListener preparedListener;
    private UriListener uriListener;
    private TrackListener trackListener;
    private FlagListener flagListener;
    private MapListener mapListener;
    private BufferingListener bufferingListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    /**
     * Set by markEnded on event 1016 and by release and reset. It is cleared on event 1003, and on
     * event 1011 when the payload is a Uri.
     */
    private boolean ended = false;
    /**
     * An offset applied once, by the next start(); zero or less means start() does not seek.
     */
    private long startPosition;
    private int lastError = -1;

    public ApolloPlayer(Context context) {
        // Library initialisation runs on every construction, before the VideoView is created.
        Initializer.init(context, true);
        videoView = new VideoView(context, 0, true);
        videoView.setOnExtraInfoListener(new VideoView.OnExtraInfoListener() {
            @Override
            public final void onExtraInfo(MediaPlayer mp, int what, int extra, Object obj) {
                // Only codes 1003, 1004, 1014 and 1016, plus the Uri branch of 1011, change state
                // or reach a listener. Every other code leaves the player as it was.
                switch (what) {
                    case 1010:
                    default:
                        return;
                    case 1014:
                        if (obj instanceof String) {
                            final String url = (String) obj;
                            // A null or empty URL keeps the previously recorded one.
                            if (!TextUtils.isEmpty(url)) {
                                currentUrl = url;
                            }

                        }
                        return;
                    case 1011:
                        UriListener uriCallback = uriListener;

                        if (obj instanceof Uri) {
                            final String uri = currentUrl;
                            ended = false;
                        }

                        return;
                    case 1003:
                        // The ended flag is cleared before the playback listener hears onPlaying.
                        ended = false;

                        if (playbackListener != null) {
                            playbackListener.onPlaying();
                        }
                        break;
                    case 1004:
                        if (playbackListener != null) {
                            playbackListener.onPaused();
                        }
                        break;
                    case 1012:
                        if (mapListener == null || !(obj instanceof Map)) {
                            return;
                        }

                        final Map map = (Map) obj;
                        MapListener mapCallback = mapListener;
                        return;
                    case 1007:
                        if (flagListener == null || !(obj instanceof Boolean)) {
                            return;
                        }
                        boolean flag = (boolean) obj;

                        FlagListener flagCallback = flagListener;
                        return;
                    case 1001:
                        if (1 == extra) {
                            return;
                        }
                        if (extra == 0) {
                            return;
                        }
                        break;
                    case 1016:
                        markEnded();
                        break;
                    case 1017:
                        if (!(obj instanceof Map)) {
                            return;
                        }
                        final Map trackMap = (Map) obj;
                        Object lang = trackMap.get("lang");
                        Object label = trackMap.get("label");
                        Object url = trackMap.get("url");
                        if (trackListener != null) {
                            TrackListener trackCallback = trackListener;
                        }
                        break;
                }
            }
        });
    }

    @Override
    public final void setPreparedListener(PreparedListener listener) {
        preparedListener = listener;
        // The inner callback is registered again on every call; with a null listener it returns
        // without doing anything.
        videoView.setOnPreparedListener(preparedCallback);
    }

    @Override
    public final void setInfoListener(final InfoListener listener) {
        infoListener = listener;
        // With no listener set, infoCallback returns false to the view.
        videoView.setOnInfoListener(infoCallback);
    }

    @Override
    public final void setCompletionListener(final CompletionListener listener) {
        completionListener = listener;
        videoView.setOnCompletionListener(completionCallback);
    }

    @Override
    public final void setSource(Uri videoUri) {
        videoView.setVideoURI(videoUri, null);
    }

    @Override
    public final void setPlaybackListener(PlaybackListener listener) {
        // Not registered with the VideoView. Only the extra-info handler calls this listener, for
        // codes 1003 and 1004.
        playbackListener = listener;
    }

    private MediaPlayer.OnBufferingUpdateListener bufferUpdateCallback = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public final void onBufferingUpdate(MediaPlayer mp, int percent) {
            BufferingListener unused;
            if (bufferingListener != null) {
                unused = bufferingListener;
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionCallback = new MediaPlayer.OnCompletionListener() {
        @Override
        public final void onCompletion(MediaPlayer mp) {
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    };

    private MediaPlayer.OnErrorListener errorCallback = new MediaPlayer.OnErrorListener() {
        @Override
        public final boolean onError(MediaPlayer mp, int what, int extra) {
            return errorListener != null && errorListener.onError();
        }
    };

    private VideoView.OnInfoListener infoCallback = new VideoView.OnInfoListener() {
        @Override
        public final boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Returns false when no listener is set, otherwise the listener's own answer.
            return infoListener != null && infoListener.onInfo(what, extra);
        }
    };

    private MediaPlayer.OnPreparedListener preparedCallback = new MediaPlayer.OnPreparedListener() {
        @Override
        public final void onPrepared(MediaPlayer mp, int what, int extra, int size) {
            if (preparedListener == null) {
                return;
            }
            int videoWidth = 0;
            int videoHeight = 0;
            if (mp != null) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
            }
            preparedListener.onPrepared();
            com.uc.a.a.thread.HandlerDispatcher.postToThread(1, new Runnable() {
                @Override
                public final void run() {
                }
            });
        }
    };

    @Override
    public final void start() {
        // Example: setStartPosition(5000) followed by start() seeks to 5000 and clears the offset.
        // A later start() then resumes from the current point without seeking again.
        if (startPosition > 0) {
            videoView.seekTo((int) startPosition);
            startPosition = 0;
        }
        videoView.start();
    }

    @Override
    public final void pause() {
        videoView.pause();
    }

    @Override
    public final void stop() {
        videoView.stopPlayback();
    }

    @Override
    public final void release() {
        // release destroys the view, so this instance does not play again. BasePlayer builds a new
        // ApolloPlayer on its next LOAD after a release.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.destroy();
            markEnded();
        }
    }

    @Override
    public final void reset() {
        if (videoView != null) {
            // Unlike release, reset only stops playback and keeps the view.
            videoView.stopPlayback();
            markEnded();
        }
    }

    @Override
    public final int getCurrentPosition() {
        if (videoView != null) {
            // Gives 0 when there is no view.
            return videoView.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public final int getDuration() {
        long duration = 0;
        if (videoView != null
                && videoView.getController() != null) {
            duration = videoView.getDuration();
        }

        return ((int) duration);
    }

    @Override
    public final void applyOption() {
        // Sets option 1001 on the view to this fixed string. BasePlayer.play calls this before
        // every start when an item is loaded.
        String inet = "0";
        if (TextUtils.isEmpty(inet)) {
            return;
        }

        videoView.setOption(1001, inet);
    }

    private void markEnded() {
        if (!ended) {
            ended = true;
        }
    }

    @Override
    public final void seekToStart() {
        // Used by BasePlayer.rewind, both for a pending reload and to loop after completion.
        videoView.seekTo(0);
    }

    @Override
    public final void setStartPosition(final long startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public final View getView() {
        return videoView;
    }

}
