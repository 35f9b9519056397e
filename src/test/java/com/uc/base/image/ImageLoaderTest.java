package com.uc.base.image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorrorex.util.AppContext;
import com.sun.net.httpserver.HttpServer;
import com.uc.base.image.defaults.DefaultLoadingListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The image module: a request from ImageLoader runs through Glide with the module registered by
 * the manifest, into an ImageView.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.appContext = app;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        Glide.tearDown();
    }

    private static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static final class Result extends DefaultLoadingListener {
        volatile Bitmap bitmap;
        volatile String failure;
        volatile boolean done;

        @Override
        public boolean onLoadingComplete(String url, View view, Drawable background, Bitmap loaded) {
            bitmap = loaded;
            done = true;
            return false;
        }

        @Override
        public boolean onLoadingFailed(String url, View view, String message) {
            failure = message;
            done = true;
            return false;
        }
    }

    private Result load(String url, ImageView view) throws Exception {
        // Sized as a laid-out view, so the target knows its size.
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        Result result = new Result();
        ImageLoader.getInstance().load(app, url).load(view, result);
        long end = System.currentTimeMillis() + 20000;
        while (!result.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("load finished", result.done);
        return result;
    }

    private String serve(int status, final byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/poster.png";
    }

    @Test
    public void loadsLocalFileIntoImageView() throws Exception {
        File file = new File(app.getCacheDir(), "local.png");
        Files.write(file.toPath(), png(12, 8));
        ImageView view = new ImageView(app);
        Result result = load(file.getAbsolutePath(), view);
        assertNull(result.failure);
        assertNotNull(result.bitmap);
        assertNotNull(view.getDrawable());
    }

    @Test
    public void loadsHttpImageIntoImageView() throws Exception {
        String url = serve(200, png(20, 10));
        ImageView view = new ImageView(app);
        Result result = load(url, view);
        assertNull(result.failure);
        assertNotNull(result.bitmap);
        assertNotNull(view.getDrawable());
        // The manifest's module put the disk cache in the external cache dir.
        assertTrue(new File(app.getExternalCacheDir(), "image_manager_disk_cache").isDirectory());
    }

    @Test
    public void httpErrorStatusFailsTheLoad() throws Exception {
        String url = serve(404, new byte[]{'n', 'o'});
        Result result = load(url, new ImageView(app));
        assertNull(result.bitmap);
        assertNotNull(result.failure);
    }
}
