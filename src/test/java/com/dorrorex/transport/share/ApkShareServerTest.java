package com.dorrorex.transport.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorrorex.config.TransferManager;
import com.dorrorex.image.ImageRequest;
import com.dorrorex.util.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** The APK share server: any HTTP client on the hotspot gets the app's APK under the user's name. */
@RunWith(RobolectricTestRunner.class)
public class ApkShareServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ShareServerState state;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.appContext = app;
        ImageRequest config = new ImageRequest();
        config.label = "Tom";
        TransferManager.getInstance().context = app;
        TransferManager.getInstance().config = config;
    }

    @After
    public void tearDown() throws Exception {
        if (state != null) {
            state.running = false;
            if (state.serverSocket != null) {
                state.serverSocket.close();
            }
            state.threadPool.shutdownNow();
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void clientDownloadsTheApk() throws Exception {
        // A made file stands for the app's APK: a zip with one entry, of an APK's size (4 MB
        // that doesn't compress), so the download outlasts the socket buffers.
        byte[] dex = new byte[4 << 20];
        new Random(5).nextBytes(dex);
        File apk = tmp.newFile("base.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(dex);
        zip.closeEntry();
        zip.close();

        state = new ShareServerState();
        state.filePath = apk.getPath();
        state.entry = "test";
        state.threadPool.execute(new ShareServerState.ServeApkTask(state));
        long until = System.currentTimeMillis() + 10000;
        while (!state.running && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertTrue(state.running);
        assertEquals(3999, state.port);

        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + state.port + "/").openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        assertEquals(200, c.getResponseCode());
        assertEquals("application/vnd.android.package-archive; charset=UTF-8", c.getContentType());
        assertEquals("attachment; filename=Tom.apk", c.getHeaderField("Content-Disposition"));
        byte[] body = read(c.getInputStream());
        assertEquals(c.getContentLength(), body.length);

        ZipInputStream got = new ZipInputStream(new ByteArrayInputStream(body));
        assertEquals("classes.dex", got.getNextEntry().getName());
        assertArrayEquals(dex, read(got));
    }
}
