/*
 * Plays media-source content by feeding demuxed particles into a DecoderManager. It builds the
 * decoder once a DemuxerConfig is known and, for video, attaches it when a Surface is set. Seeks,
 * decode requests, crypto and data that arrive before a decoder exists are kept in fields and
 * flags and replayed in createDecoder. releaseDecoder saves the decoder's position first, so
 * getCurrentPosition falls back to that value while no decoder exists. DRM calls are forwarded to
 * a DrmSession that initDrm creates.
 */
package com.uc.apollo.media.impl;

import android.media.MediaCrypto;
import android.text.TextUtils;
import android.view.Surface;

import com.uc.apollo.media.codec.DemuxerConfig;
import com.uc.apollo.media.codec.ParticleLayer;
import com.uc.apollo.media.impl.decoder.DecoderManager;

final class MsePlayer extends BasePlayer {

    private DecoderManager decoder = null;
    private boolean seekPending = false;
    private boolean seekPendingBeforeDecoder = false; // seek request before decoders was ready
    /**
     * Set when particles arrive before a decoder exists. createDecoder then sends message 3 with
     * the saved position, which MediaPlayerEventRelay handles as a seek.
     */
    private boolean dataPending = false;
    private DrmSession drmSession = null;
    private MediaCrypto mediaCrypto = null;

    /**
     * Once set it is never cleared in this class, so every decoder built afterwards starts
     * decoding in createDecoder.
     */
    private boolean decodingRequested = false;
    private DecoderManager.Listener decoderCallback = new MseDecoderCallback(this);

    private MsePlayer(int playerId) {
        super(playerId, PlayerType.MSE, "MediaPlayerMSE");
    }

    static MsePlayer create(int playerId) {
        return new MsePlayer(playerId);
    }

    @Override
    public String getOption(String key) {
        // These two keys are answered from the decoder, giving "0" or "" when there is none; any
        // other key goes to the base class.
        if ("ro.instance.decode_video_use_mediacodec".equals(key)) {
            return (decoder != null ? decoder.isMediaCodecEnabled() : false) ? "1" : "0";
        } else if ("ro.instance.datasouce_video_codec_name".equals(key)) {
            return decoder != null ? decoder.getCodecName() : "";
        } else {
            return super.getOption(key);
        }
    }

    @Override
    public void setDemuxerConfig(DemuxerConfig config) {
        // An update config is pushed into the live decoder. A fresh config with a decoder present
        // goes through reset, which drops the decoder and sets the state to INITIALIZED. The
        // restart branch below therefore runs only when no decoder existed and the state is still
        // STARTED.
        if (config.mIsUpdate) {
            super.setDemuxerConfig(config);
            if (decoder != null) {
                decoder.setDemuxerConfig(config);
            }
        } else {
            if (decoder != null) {
                reset();
                state = PlayerState.INITIALIZED;
            }
            // reset clears demuxerConfig, which is why the new config is stored only after it.
            super.setDemuxerConfig(config);

            if (state == PlayerState.STARTED) {
                if (surface != null) {
                    // 重新创建decoder
                    createDecoder();
                    if (decoder != null) {
                        decoder.start();
                    }
                    startPlayback();
                }
            }
        }

    }

    public void requestDecoding() {
        // Repeated requests are ignored; a decoder created later picks up the request in
        // createDecoder.
        if (decodingRequested) {
            return;
        }
        decodingRequested = true;
        if (decoder != null) {
            decoder.startDecoding();
        }
    }

    public void setMediaCrypto(MediaCrypto mediaCrypto) {
        this.mediaCrypto = mediaCrypto;
        if (decoder != null) {
            decoder.setMediaCrypto(mediaCrypto);
        }
    }

    // ============================================================================================

    @Override
    public void initDrm(byte []drmData, String mimeType) {
        drmSession = DrmSession.create(drmData, mimeType, this);
    }

    @Override
    public boolean decryptData(byte[] payload) {
        // Each DRM method from here on dereferences drmSession, which stays null until initDrm
        // runs.
        return drmSession.decrypt(payload);
    }

    @Override
    public void addDrmInfo(byte[] data, String type, String[] keyIds, long pts) {
        drmSession.addInfo(data, type, keyIds, pts);
    }

    @Override
    public void queueDrmData(byte[] data, long pts) {
        drmSession.queueData(data, pts);
    }

    @Override
    public void queueDrmDataPair(byte[] encryptedData, byte[] clearData, long pts) {
        drmSession.queuePair(encryptedData, clearData, pts);
    }

    @Override
    public void releaseDrm() {
        drmSession.release();
    }

    @Override
    public void startDrm() {
        drmSession.start();
    }

    @Override
    public void setDrmChallengeResponse(boolean success, byte[] data) {
        drmSession.setChallengeResponse(success, data);
    }

    @Override
    public String getDrmSessionId() {
        return drmSession.getSessionId();
    }

    // ============================================================================================

    @Override
    public boolean onDemuxerData(ParticleLayer particle) {
        if (particle != null) {
            if (decoder == null) {
                new StringBuilder("onDemuxerDataAvailable - decoder manager not ready, ignore data - ").append(particle);
            } else if (seekPending) {
                new StringBuilder("onDemuxerDataAvailable - waiting seek command, ignore data - ").append(particle);
            }
        }
        if (particle != null) {
            if (decoder != null) {// no wait for decoders ready
                decoder.isActive();
                decoder.feedData(particle);
            } else {
                // get data before decoder is ready
                dataPending = true;
            }
        }
        // The base implementation always returns true.
        return super.onDemuxerData(particle);
    }

    @Override
    public void notifyMediaInfo() {
        // With no config there is nothing to report and nothing to build a decoder from.
        if (demuxerConfig == null) return;
        super.notifyMediaInfo();
        createDecoder();
    }

    @Override
    protected void pauseDecoder() {
        // Only a running decoder is paused, and only then is the base class told.
        if (decoder == null || !decoder.isRunning()) {
            return;
        }
        decoder.pause();
        super.pauseDecoder();
    }

    @Override
    public boolean finishDecoding() {
        // The decoder is told to finish only when the base class agrees and a decoder exists.
        if (!super.finishDecoding()) {
            return false;
        }

        if (decoder != null) {
            decoder.finish();
        }
        return true;
    }

    @Override
    public void onReset() {
        super.onReset();
        if (decoder == null) {
            return;
        }
        releaseDecoder();
    }

    @Override
    public boolean reset() {
        if (!super.reset()) {
            return false;
        }
        releaseDecoder();
        // Clears the stored position, the seek flag and the config, so the next config starts from
        // zero.
        position = 0;
        seekPending = false;
        demuxerConfig = null;
        return true;
    }

    @Override
    public boolean seekTo(int msec) {
        if (!super.seekTo(msec)) {
            return false;
        }
        // The target is stored first, so a seek with no decoder is replayed from this value in
        // createDecoder.
        position = msec;
        seekPending = false;
        try {
            if (decoder != null) {
                decoder.seekTo(msec);
                resumeAfterSeek();
            } else {
                seekPendingBeforeDecoder = true;
            }
        } catch (Throwable e) {
            new StringBuilder("seekTo failure: ").append(e);
        }
        // Even if the decoder seek threw, this posts message 66 with the target and then calls
        // onDecoderEnded. That posts handler code 4, which reaches the listener as
        // onSeekComplete2.
        postMessage(66, msec, Integer.valueOf(0));
        decoderCallback.onDecoderEnded();
        return true;
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }
        resumeDecoder();
        return true;
    }

    @Override
    protected void resumeDecoder() {
        super.resumeDecoder();
        if (decoder != null && decoder.isRunning()) {
            decoder.resume();
        }
    }

    @Override
    protected boolean isDecoding() {
        return (decoder != null ? decoder.isRunning() : false);
    }

    @Override
    protected int getCurrentPosition() {
        // With no decoder this returns the position saved by releaseDecoder or seekTo.
        return (decoder == null ? position : (int)decoder.getPosition());
    }

    // ============================================================================================

    @Override
    protected void setSurface(Surface surface) {
        // Setting null twice, or the same surface again, changes nothing.
        if (this.surface == null && surface == null) {
            return;
        }
        if (this.surface != null && this.surface.equals(surface)) {
            return;
        }
        super.setSurface(surface);

        // A live decoder that can switch surfaces simply moves to the new one and playback
        // restarts. Otherwise it is stopped, and a non-null surface then goes through
        // createDecoder, which reuses the stopped decoder and reattaches it.
        if (decoder != null && decoder.isActive()) {
            if (decoder.canAttachSurface()) {
                decoder.replaceSurface(surface);
                this.surface = surface;
                startPlayback();
                return;
            }

            // 需切换渲染方案，如果已经挂载 surface，需要释放
            if (decoder != null && decoder.isActive()) {
                decoder.stop();
            }
        }

        this.surface = surface;

        if (surface != null) {
            createDecoder();
            if (decoder != null) {
                decoder.start();
            }
            startPlayback();
        }
    }

    // ============================================================================================

    final void releaseDecoder() {
        if (decoder == null) {
            return;
        }
        // The position is read from the decoder before it is released, so getCurrentPosition can
        // return it afterwards.
        position = getCurrentPosition();
        decoder.release();
        decoder = null;
    }

    private void createDecoder() {
        if (demuxerConfig == null) {
            return;
        }
        // Only configs with video get a surface attached; in the else branch the decoder is built
        // without one.
        if (demuxerConfig.videoEnable()) {
            if (decoder == null) {
                decoder = new DecoderManager(decoderCallback, demuxerConfig, mediaCrypto, getDecoderType());
                applyVolume();
                // Replays a seek made before the decoder existed, using the stored position.
                if (seekPendingBeforeDecoder) {
                    decoder.seekTo((long) position);
                }
                if (decodingRequested) {
                    decoder.startDecoding();
                }
                if (dataPending) {
                    dataPending = false;
                    listener.onMessage2(getPlayerId(), 3, position, null);
                }
            }
            // A video decoder can exist without a surface; it is attached on a later setSurface.
            if (surface == null) {
                return;
            }
            if (!decoder.isActive()) {
                decoder.attachSurface(surface);
            }
        } else {
            if (decoder != null) {
                return;
            }
            decoder = new DecoderManager(decoderCallback, demuxerConfig, mediaCrypto, getDecoderType());
            applyVolume();
            if (seekPendingBeforeDecoder) {
                decoder.seekTo((long) position);
            }
            if (decodingRequested) {
                decoder.startDecoding();
            }
            if (dataPending) {
                dataPending = false;
                listener.onMessage2(getPlayerId(), 3, position, null);
            }
        }
        if (decoder != null) {
            // The description names the player type, the player name and the decoder's own
            // description.
            description = PlayerType.MSE + name + " " + decoder.getDescription();
        }
        if (seekPending) {
            listener.onMessage2(getPlayerId(), 3, position, null);
        }
    }

    private int getDecoderType() {
        // Returns -1 when the option is missing or not a number, e.g. "abc" yields -1, and
        // otherwise the parsed value.
        String str = getOption("ro.instance.mse_video_want_decoder_type");
        if (!TextUtils.isEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException nfe) {
                return -1;
            }
        }
        return -1;
    }

    // ============================================================================================

    @Override
    public void setVolume(float left, float right) {
        super.setVolume(left, right);
        applyVolume();
    }

    @Override
    protected void setMuted(boolean muted) {
        super.setMuted(muted);
        applyVolume();
    }

    private void applyVolume() {
        if (decoder == null) {
            return;
        }
        // Mute and volume are reapplied together because a freshly built decoder has neither.
        decoder.setMuted(muted);
        decoder.setVolume(volumeLeft, volumeRight);
    }

    // ============================================================================================

    @Override
    public int getPlayerType() {
        return 6;
    }
}
