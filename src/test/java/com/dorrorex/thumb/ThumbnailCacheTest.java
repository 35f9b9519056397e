package com.dorrorex.thumb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dorrorex.cache.BitmapCache;
import com.dorrorex.util.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Thumbnails: a made image gets a thumbnail; the second call is served from the memory cache. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void imageThumbnailIsMadeOnceThenComesFromTheCache() throws Exception {
        AppContext.appContext = RuntimeEnvironment.getApplication();
        File image = tmp.newFile("photo.png");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", image);

        // Type 5 is an image; it has no media-store thumbnail, so the file itself is decoded.
        Bitmap first = ThumbnailCache.getThumbnail(5, image.getPath(), 1);
        assertNotNull(first);
        // Scaled down towards the 60dp bound, not decoded at full size.
        assertTrue(first.getWidth() < 640);

        // The source is gone: only the cache can answer now.
        assertTrue(image.delete());
        assertSame(first, ThumbnailCache.getThumbnail(5, image.getPath(), 1));
        assertSame(first, BitmapCache.get(image.getPath()));
    }
}
