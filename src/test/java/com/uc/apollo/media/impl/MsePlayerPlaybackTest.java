package com.uc.apollo.media.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;

import com.uc.apollo.Initializer;
import com.uc.apollo.media.base.IdGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * A video through the player classes: a client obtains a controller from PlayerRegistry, the MSE
 * player is prepared from the probed stream, and playback runs on android.media.MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class MsePlayerPlaybackTest {
    private Application app;
    private Uri uri;
    private MediaPlayer platformPlayer;

    private static final class Client extends MediaPlayerClient {
        int duration = -1;
        int width;
        int height;
        int pauses;

        @Override
        public void onPrepared(int duration, int width, int height) {
            this.duration = duration;
            this.width = width;
            this.height = height;
        }

        @Override
        public void onPause() {
            pauses++;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Initializer.init(app, true);
        File video = new File(app.getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        uri = Uri.fromFile(video);
        // What the platform's extractor would report for this file.
        DataSource path = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(4000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), info);
        ShadowMediaPlayer.addMediaInfo(path, info);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> platformPlayer = player);
    }

    @Test
    public void videoIsPreparedThenPlayedAndPaused() {
        Client client = new Client();
        PlayerController controller =
                PlayerRegistry.obtainController(client, uri, true, IdGenerator.next());
        controller.setSurface(new Surface(new SurfaceTexture(0)));
        controller.startPlayback();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4000, client.duration);
        assertEquals(320, client.width);
        assertEquals(240, client.height);
        assertEquals(PlayerState.STARTED.code, controller.player.getStateCode());
        assertNotNull("playback handed to android.media.MediaPlayer", platformPlayer);
        assertTrue(platformPlayer.isPlaying());

        controller.pausePlayback();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(platformPlayer.isPlaying());
        assertEquals(1, client.pauses);

        PlayerRegistry.releaseController(client, controller);
        assertEquals(null, PlayerRegistry.getController(controller.getId()));
    }

    @Test
    public void unreadableSourceReportsErrorToClient() {
        final int[] error = {0};
        MediaPlayerClient client = new MediaPlayerClient() {
            @Override
            public void onError(int what, int extra) {
                error[0] = extra;
            }
        };
        File missing = new File(app.getFilesDir(), "missing.mp4");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(missing.getAbsolutePath()),
                new IllegalArgumentException("no such file"));
        PlayerController controller = PlayerRegistry.obtainController(client,
                Uri.fromFile(missing), true, IdGenerator.next());
        controller.startPlayback();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1004, error[0]);
        assertFalse(controller.player.getStateCode() == PlayerState.STARTED.code);
    }
}
