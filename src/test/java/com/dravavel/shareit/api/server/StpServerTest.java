package com.dravavel.shareit.api.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravavel.shareit.api.channel.ShareChannel;
import com.dravavel.shareit.api.entity.ShareRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** The file server that peers download from: whole files, byte ranges and unknown records. */
@RunWith(RobolectricTestRunner.class)
public class StpServerTest {
    private StpServer server;
    private final byte[] content = new byte[100 * 1024];
    private ShareRecord.ItemShareRecord record;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        File file = new File(app.getFilesDir(), "clip.bin");
        Files.write(file.toPath(), content);
        record = new ShareRecord.ItemShareRecord();
        record.record_id = "r1";
        record.filepath = file.getAbsolutePath();
        try (ServerSocket s = new ServerSocket(0)) {
            ShareChannel.PRIMARY_PORT = s.getLocalPort();
        }
        FileHandler handler = new FileHandler(app);
        handler.setRequest(id -> "r1".equals(id) ? record : null);
        server = new StpServer(app);
        server.handlers.put(FileHandler.class.getName(), handler);
        assertTrue(server.tryStart());
        server.bindSocket();
        server.acceptLoop();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpURLConnection get(String recordId, String range) throws IOException {
        URL url = new URL("http://127.0.0.1:" + ShareChannel.PRIMARY_PORT
                + "/download?recordid=" + recordId + "&filetype=raw");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void servesWholeFileAndByteRanges() throws Exception {
        HttpURLConnection whole = get("r1", null);
        assertEquals(200, whole.getResponseCode());
        assertEquals(content.length, whole.getContentLengthLong());
        assertArrayEquals(content, read(whole.getInputStream()));

        HttpURLConnection part = get("r1", "bytes=100-199");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 100-199/" + content.length, part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(content, 100, 200), read(part.getInputStream()));

    }

    @Test(expected = IOException.class)
    public void unknownRecordGetsNoResponse() throws Exception {
        get("nope", null).getResponseCode();
    }
}
