package com.dorrorex.server.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.dorrorex.bean.AppBean;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.GroupBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.FileTransferListener;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.connect.ConnectConfig;
import com.dorrorex.image.ImageRequest;
import com.dorrorex.util.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The PC share web server, started through ServerHolder on this machine: login confirmed on the
 * phone, file list, download and upload with their progress events, stats, and an unknown route.
 */
@RunWith(RobolectricTestRunner.class)
public class PcShareServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private int port;
    private final List<String> events = new ArrayList<>();

    /** The phone user: asked once, answers yes a little later. */
    static final class Phone implements CallbackHolder.Callback {
        final AtomicInteger asked = new AtomicInteger();

        @Override
        public void onMessage(String ip) {
            asked.incrementAndGet();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ignored) {
                    }
                    synchronized (Phone.this) {
                        Phone.this.notifyAll();
                    }
                }
            }).start();
        }

        @Override
        public boolean isConnected() {
            return true;
        }
    }

    /** The host app's content provider: lists a folder's files. */
    static final class Folders implements ConnectConfig.Provider {
        public Bitmap loadThumbnail(String s) { return null; }
        public String getIconName(int i) { return i == 0 ? "Phone" : "SD"; }
        public List<GroupBean> getAppList() { return new ArrayList<>(); }
        public List<AppBean> getFileList(boolean z) { return new ArrayList<>(); }
        public void onDeviceSelected(DeviceInfo deviceInfo) { }
        public void onFileSelected(File file) { }
        public List<TransportBean> getMediaList() { return new ArrayList<>(); }
        public void deleteFile(String filePath) { }
        public List<TransportBean> getDocumentList() { return new ArrayList<>(); }
        public void refreshList() { }

        public List<TransportBean> getMediaListByPath(String path) {
            List<TransportBean> list = new ArrayList<>();
            for (File f : new File(path).listFiles()) {
                TransportBean b = new TransportBean();
                b.ownerName = f.getName();
                b.filePath = f.getPath();
                b.fileSize = f.length();
                list.add(b);
            }
            return list;
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.appContext = app;
        ImageRequest config = new ImageRequest();
        config.title = tmp.newFolder("received").getPath();
        TransferManager.getInstance().context = app;
        TransferManager.getInstance().config = config;
        ConnectConfig.getInstance().provider = new Folders();
        EventBus.getInstance().addFileListener(new FileTransferListener() {
            public void onProgressChanged(boolean r, FileBean f, float p) { events.add((r ? "down " : "up ") + "progress"); }
            public void onFileStateChanged(boolean r, FileBean f, boolean s) { events.add((r ? "down " : "up ") + "start " + f.fileName); }
            public void onFileSelected(boolean r, FileBean f, boolean s) { events.add((r ? "down " : "up ") + "done " + f.fileName); }
            public void onFileFinished(boolean r, FileBean f, int e, String m, boolean s) { events.add("error " + e); }
            public void onCountChanged(boolean r, int a, int b) { events.add("cancel"); }
        });

        final CountDownLatch bound = new CountDownLatch(1);
        final int[] bindPort = {-1};
        ServerHolder.getInstance().start(new ProgressListener() {
            public void onProgress(int p) { bindPort[0] = p; bound.countDown(); }
            public void onError(Exception ex) { bound.countDown(); }
        });
        assertTrue(bound.await(10, TimeUnit.SECONDS));
        port = bindPort[0];
        assertTrue(port > 0);
    }

    @After
    public void tearDown() {
        CallbackHolder.listener = null;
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

    private HttpURLConnection open(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + pathAndQuery).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        return c;
    }

    private JSONObject get(String pathAndQuery) throws Exception {
        HttpURLConnection c = open(pathAndQuery);
        assertEquals(200, c.getResponseCode());
        return new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void pcShareSession() throws Exception {
        // Without a session only the login, the web UI files and stats are served.
        assertEquals("403", get("/content?type=file_list").getString("code"));

        // Login: the phone user is asked and accepts.
        Phone phone = new Phone();
        CallbackHolder.listener = phone;
        HttpURLConnection login = open("/start?type=login");
        login.setDoOutput(true);
        login.setRequestMethod("POST");
        login.setRequestProperty("Content-Type", "application/json");
        OutputStream lo = login.getOutputStream();
        lo.write("{\"name\":\"Desk PC\"}".getBytes("UTF-8"));
        lo.close();
        assertEquals(200, login.getResponseCode());
        JSONObject session = new JSONObject(new String(read(login.getInputStream()), "UTF-8"));
        assertEquals(1, phone.asked.get());
        assertEquals("ok", session.getJSONObject("state").getString("msg"));
        String sid = session.getString("sessionId");
        assertTrue(sid.length() > 0);

        // File list of a folder.
        File shared = tmp.newFolder("shared");
        byte[] data = new byte[300000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        File song = new File(shared, "song.mp3");
        FileOutputStream fo = new FileOutputStream(song);
        fo.write(data);
        fo.close();
        JSONObject list = get("/content?type=file_list&sessionId=" + sid + "&path=" + enc(shared.getPath()));
        JSONArray files = list.getJSONArray("files");
        assertEquals(1, files.length());
        assertEquals("song.mp3", files.getJSONObject(0).getString("name"));

        // Download: the bytes, the name, and the progress events.
        HttpURLConnection down = open("/download?sessionId=" + sid + "&path=" + enc(song.getPath()) + "&_fileName=song.mp3");
        assertEquals(200, down.getResponseCode());
        assertEquals("attachment;filename=song.mp3", down.getHeaderField("Content-Disposition"));
        assertArrayEquals(data, read(down.getInputStream()));

        // Upload into another folder, multipart.
        File target = tmp.newFolder("target");
        byte[] up = "uploaded from the PC\n".getBytes("UTF-8");
        String boundary = "----b0undary";
        HttpURLConnection upload = open("/upload?sessionId=" + sid + "&path=" + enc(target.getPath())
                + "&_fileName=note.txt&_fileSize=" + up.length + "&type=0");
        upload.setDoOutput(true);
        upload.setRequestMethod("POST");
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"note.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
        body.write(up);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        OutputStream uo = upload.getOutputStream();
        uo.write(body.toByteArray());
        uo.close();
        assertEquals("ok", new JSONObject(new String(read(upload.getInputStream()), "UTF-8")).getString("msg"));
        File saved = new File(target, "note.txt");
        assertTrue(saved.exists());
        assertArrayEquals(up, read(new java.io.FileInputStream(saved)));

        // Stats are accepted, with or without a session.
        HttpURLConnection stat = open("/stat");
        stat.setDoOutput(true);
        stat.setRequestMethod("POST");
        stat.setRequestProperty("Content-Type", "application/json");
        OutputStream so = stat.getOutputStream();
        so.write("{\"data\":[{\"k\":\"v\"}]}".getBytes("UTF-8"));
        so.close();
        assertEquals("ok", new JSONObject(new String(read(stat.getInputStream()), "UTF-8"))
                .getJSONObject("state").getString("msg"));

        // An unknown route: 404, asked twice so that each answer has its own body.
        assertEquals("404", get("/nothing-here?sessionId=" + sid).getString("code"));
        assertEquals("404", get("/nothing-here?sessionId=" + sid).getString("code"));

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("down start song.mp3"));
        assertTrue(events.toString(), events.contains("down progress"));
        assertTrue(events.toString(), events.contains("down done song.mp3"));
        assertTrue(events.toString(), events.contains("up start note.txt"));
        assertTrue(events.toString(), events.contains("up progress"));
        assertTrue(events.toString(), events.contains("up done note.txt"));
        assertNotNull(session);
    }
}
