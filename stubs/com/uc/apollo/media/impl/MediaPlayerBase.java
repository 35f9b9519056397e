// Stand-in for the Apollo player SDK's MediaPlayerBase (SDK not available): the player state
// machine that BasePlayer/MsePlayer extend. Rendering is done by their decoder.
package com.uc.apollo.media.impl;

import android.view.Surface;

import com.uc.apollo.media.codec.DemuxerConfig;
import com.uc.apollo.media.codec.ParticleLayer;

public abstract class MediaPlayerBase {
    public PlayerListener listener = new PlayerListener.EmptyPlayerListener();
    protected final int playerId;
    protected final String name;
    protected String description;
    protected PlayerState state = PlayerState.IDLE;
    protected int position;
    protected boolean muted;
    protected float volumeLeft = 1f;
    protected float volumeRight = 1f;

    protected MediaPlayerBase(int playerId, String type, String name) {
        this.playerId = playerId;
        this.name = name;
        this.description = type + name;
    }

    public final int getPlayerId() {
        return playerId;
    }

    public final int getStateCode() {
        return state.code;
    }

    public final int getPosition() {
        return getCurrentPosition();
    }

    protected final void setState(PlayerState newState) {
        PlayerState old = state;
        state = newState;
        listener.onStateChanged(playerId, old, newState);
    }

    /** Options set on the controller, then those of its client or parked in the registry. */
    public String getOption(String key) {
        PlayerController controller = PlayerRegistry.getController(playerId);
        String value = controller != null ? controller.getOption(key) : null;
        return value != null ? value : PlayerRegistry.getOption(playerId, key);
    }

    public void setDemuxerConfig(DemuxerConfig config) {
        if (state.code < PlayerState.INITIALIZED.code) {
            setState(PlayerState.INITIALIZED);
        }
    }

    /** The media info is known: the player is prepared. */
    public void notifyMediaInfo() {
        if (state == PlayerState.INITIALIZED) {
            setState(PlayerState.PREPARED);
        }
    }

    public abstract boolean onDemuxerData(ParticleLayer particle);

    public boolean start() {
        if (state.code < PlayerState.INITIALIZED.code && state != PlayerState.IDLE) {
            return false;
        }
        setState(PlayerState.STARTED);
        return true;
    }

    public boolean pause() {
        if (state != PlayerState.STARTED) {
            return false;
        }
        pauseDecoder();
        setState(PlayerState.IDLE);
        return true;
    }

    public boolean seekTo(int msec) {
        return state.code >= PlayerState.INITIALIZED.code;
    }

    public boolean reset() {
        onReset();
        setState(PlayerState.IDLE);
        return true;
    }

    public void onReset() {
    }

    public boolean finishDecoding() {
        return state.code >= PlayerState.INITIALIZED.code;
    }

    protected void pauseDecoder() {
    }

    protected void resumeDecoder() {
    }

    /** After a seek, a started player keeps playing. */
    protected void resumeAfterSeek() {
        if (state == PlayerState.STARTED) {
            resumeDecoder();
        }
    }

    /** A started player runs its decoder once it has one. */
    protected void startPlayback() {
        if (state == PlayerState.STARTED) {
            resumeDecoder();
        }
    }

    protected abstract boolean isDecoding();

    protected int getCurrentPosition() {
        return position;
    }

    protected void setSurface(Surface surface) {
    }

    public void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
    }

    protected void setMuted(boolean muted) {
        this.muted = muted;
    }

    public abstract int getPlayerType();

    public void initDrm(byte[] drmData, String mimeType) {
    }

    public boolean decryptData(byte[] payload) {
        return false;
    }

    public void addDrmInfo(byte[] data, String type, String[] keyIds, long pts) {
    }

    public void queueDrmData(byte[] data, long pts) {
    }

    public void queueDrmDataPair(byte[] encryptedData, byte[] clearData, long pts) {
    }

    public void releaseDrm() {
    }

    public void startDrm() {
    }

    public void setDrmChallengeResponse(boolean success, byte[] data) {
    }

    public String getDrmSessionId() {
        return null;
    }
}
