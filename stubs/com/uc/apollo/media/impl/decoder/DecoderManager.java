// Stand-in for the Apollo player SDK's MSE decoder manager (SDK and its native decoders not
// available): it hands playback of the config's source to android.media.MediaPlayer. start()
// prepares it (the decoder is then running), resume()/pause() play and pause, and the listener
// hears completion through onDecoderReady, as MseDecoderCallback expects.
package com.uc.apollo.media.impl.decoder;

import android.media.MediaCrypto;
import android.media.MediaPlayer;
import android.view.Surface;

import com.uc.apollo.media.codec.DemuxerConfig;
import com.uc.apollo.media.codec.ParticleLayer;

import java.io.IOException;

public class DecoderManager {
    private final Listener listener;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private DemuxerConfig config;
    private Surface surface;
    private boolean prepared;
    private boolean running;
    private boolean released;
    private float volumeLeft = 1f;
    private float volumeRight = 1f;
    private boolean muted;
    private long pendingSeek = -1;

    public DecoderManager(final Listener listener, DemuxerConfig config, MediaCrypto crypto, int type) {
        this.listener = listener;
        this.config = config;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onDecoderReady();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onDecoderError(what, extra);
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                listener.onDecoderInfo(what, extra);
                return true;
            }
        });
    }

    public boolean isMediaCodecEnabled() {
        return true;
    }

    public String getCodecName() {
        return "android.media.MediaPlayer";
    }

    public String getDescription() {
        return "MediaPlayer " + (config.uri != null ? config.uri : "");
    }

    public void setDemuxerConfig(DemuxerConfig config) {
        this.config = config;
    }

    public void setMediaCrypto(MediaCrypto crypto) {
    }

    /** Prepares the player on the config's source; the decoder is then running. */
    public void start() {
        if (released || running) {
            return;
        }
        try {
            if (!prepared) {
                mediaPlayer.setDataSource(config.context, config.uri);
                mediaPlayer.prepare();
                prepared = true;
                applyVolume();
                if (pendingSeek >= 0) {
                    mediaPlayer.seekTo((int) pendingSeek);
                    pendingSeek = -1;
                }
            }
            running = true;
        } catch (IOException | RuntimeException e) {
            listener.onDecoderError(1, -1004);
        }
    }

    /** The platform player decodes as soon as it plays. */
    public void startDecoding() {
    }

    public boolean isActive() {
        return surface != null && !released;
    }

    public boolean isRunning() {
        return running;
    }

    /** Samples come from the platform player's own extractor; fed data is not needed. */
    public void feedData(ParticleLayer particle) {
    }

    public void resume() {
        if (running && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (running && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** The end of the stream is known to the platform player itself. */
    public void finish() {
    }

    public void seekTo(long msec) {
        if (prepared) {
            mediaPlayer.seekTo((int) msec);
        } else {
            pendingSeek = msec;
        }
    }

    public long getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : Math.max(pendingSeek, 0);
    }

    public boolean canAttachSurface() {
        return true;
    }

    public void attachSurface(Surface surface) {
        this.surface = surface;
        mediaPlayer.setSurface(surface);
    }

    public void replaceSurface(Surface surface) {
        attachSurface(surface);
    }

    /** Stops rendering and playback; start() can prepare again. */
    public void stop() {
        if (prepared) {
            mediaPlayer.stop();
        }
        mediaPlayer.setSurface(null);
        surface = null;
        prepared = false;
        running = false;
        mediaPlayer.reset();
    }

    public void release() {
        released = true;
        running = false;
        mediaPlayer.release();
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    public void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        applyVolume();
    }

    private void applyVolume() {
        if (prepared) {
            mediaPlayer.setVolume(muted ? 0f : volumeLeft, muted ? 0f : volumeRight);
        }
    }

    public interface Listener {
        void onDecoderReady();

        void onDecoderEnded();

        void onDecoderError(int what, int extra);

        void onDecoderInfo(int what, int extra);

        void onDecoderMessage(int what, int arg, Object obj);
    }
}
