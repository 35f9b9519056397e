// Stand-in for the Apollo player SDK's PlayerController (SDK not available): owns one MSE player
// for a URI and its clients. startPlayback() opens the source on first use (probing it into a
// DemuxerConfig), and plays once the player is prepared. The surface reaches the player once it
// has started, which starts its decoder.
package com.uc.apollo.media.impl;

import android.net.Uri;
import android.util.SparseArray;
import android.view.Surface;

import com.uc.apollo.media.MediaPlayerController;
import com.uc.apollo.media.base.Config;
import com.uc.apollo.media.codec.DemuxerConfig;

import java.util.HashMap;
import java.util.Map;

public class PlayerController {
    public enum Phase {
        IDLE,
        STARTING,
        STARTED,
        PAUSED
    }

    /** Playback figures kept for statistics. */
    public static final class Stats {
        public int duration;
        public String version;
        public int completions;
        public int errors;
        public int renderStarts;

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void onCompleted() {
            completions++;
        }

        public void onError() {
            errors++;
        }

        public void onRenderStart() {
            renderStarts++;
        }
    }

    final SparseArray<MediaPlayerClient> clients = new SparseArray<>();
    final Stats stats = new Stats();
    final MediaPlayerBase player;
    Phase phase = Phase.IDLE;
    int lastPosition;
    boolean released;
    boolean autoPlay;
    int lastArg;
    long lastTime;
    boolean sssEnabled;
    int statId;
    int deviceFlag;
    private final Map<String, String> options = new HashMap<>();
    private Uri uri;
    private int id;
    private MediaPlayerClient client;
    private int nextClientKey;
    private boolean opened;
    private Surface surface;

    PlayerController(Uri uri, boolean play, int id) {
        this.uri = uri;
        this.autoPlay = play;
        this.id = id;
        this.statId = id;
        this.player = MsePlayer.create(id);
        this.player.listener = new MediaPlayerEventRelay(this);
    }

    static void syncPlaybackInfo(PlayerController controller) {
        controller.lastPosition = controller.player.getPosition();
    }

    static void onSeekDone(PlayerController controller) {
        controller.lastPosition = controller.player.getPosition();
    }

    static void applyDeviceFlag(PlayerController controller, int flag) {
        controller.deviceFlag = flag;
    }

    static void markSssStat(PlayerController controller) {
        controller.sssEnabled = false;
    }

    void refreshStatus() {
        lastPosition = player.getPosition();
    }

    /** Opens the source when needed; a prepared player starts at once. */
    public void startPlayback() {
        if (!opened) {
            phase = Phase.STARTING;
            open();
            return;
        }
        if (player.start()) {
            phase = Phase.STARTED;
            if (surface != null) {
                player.setSurface(surface);
            }
        }
    }

    public void pausePlayback() {
        player.pause();
        phase = Phase.PAUSED;
    }

    void seekInternal(Object caller, int msec) {
        player.seekTo(msec);
    }

    public void seekTo(int msec) {
        seekInternal(this, msec);
    }

    public int getCurrentPosition() {
        return player.getPosition();
    }

    public int getDuration() {
        return stats.duration;
    }

    public boolean isPlaying() {
        return player.getStateCode() == PlayerState.STARTED.code;
    }

    void updatePlaybackState() {
        lastPosition = player.getPosition();
        if (player.getStateCode() == PlayerState.COMPLETED.code) {
            phase = Phase.IDLE;
        }
    }

    /** Rendering goes to this surface. */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (phase == Phase.STARTED || surface == null) {
            player.setSurface(surface);
        }
    }

    private void open() {
        if (opened) {
            return;
        }
        opened = true;
        try {
            player.setDemuxerConfig(DemuxerConfig.probe(Config.getContext(), uri));
            player.notifyMediaInfo();
        } catch (RuntimeException e) {
            opened = false;
            phase = Phase.IDLE;
            player.listener.onError2(id, 1, -1004);
        }
    }

    void setClient(MediaPlayerClient client) {
        this.client = client;
    }

    MediaPlayerClient getClient() {
        return client;
    }

    /** No transport controls are bound here. */
    MediaPlayerController getMediaController() {
        return null;
    }

    void setOption(String key, String value) {
        options.put(key, value);
    }

    String getOption(String key) {
        return options.get(key);
    }

    Uri getUri() {
        return uri;
    }

    void setUri(Uri uri) {
        this.uri = uri;
        opened = false;
    }

    void addClient(MediaPlayerClient newClient) {
        clients.put(nextClientKey++, newClient);
        client = newClient;
    }

    int removeClient(MediaPlayerClient old) {
        int index = clients.indexOfValue(old);
        if (index >= 0) {
            clients.removeAt(index);
        }
        if (client == old) {
            client = clients.size() > 0 ? clients.valueAt(clients.size() - 1) : null;
        }
        return clients.size();
    }

    void close() {
        released = true;
        player.reset();
    }

    public int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }
}
