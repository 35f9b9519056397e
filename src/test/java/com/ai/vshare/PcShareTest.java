package com.ai.vshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.ai.vshare.function.pc.activity.HttpShareActivity;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.SettingsPrefs;
import com.share.aio.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import fi.iki.elonen.NanoHTTPD;
import pcpage.PageServer;

/**
 * Connect to PC as a user tries it: from home, Me → Connect to PC, phone on Wi-Fi, the page's zip
 * served by the stand-in (setting pc_page_url). The screen shows the phone's address; a browser
 * (this test) gets the page there, logs in (the phone asks, the user accepts), lists the phone's
 * storage, downloads a file and uploads one as the page does; the screen shows the connected state,
 * and Disconnect ends the session; the title goes back. Writes target/pcshare/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcShareTest {

    @Test
    public void pcOpensThePageAndSharesFilesWithThePhone() throws Exception {
        PageServer pages = new PageServer(0, "1.2.0");
        pages.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        try {
            SettingsPrefs.putString("swof_setting", "pc_page_url", "http://127.0.0.1:" + pages.getListeningPort() + "/pc_1.2.0.zip");
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            Activity home = AppStartTest.start().get();
            home.findViewById(R.id.tab_me).performClick();
            ShadowLooper.idleMainLooper();
            home.findViewById(R.id.connect_pc).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            final HttpShareActivity pc = Robolectric.buildActivity(HttpShareActivity.class, next).setup().get();
            final TextView address = pc.findViewById(R.id.phone_address);
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return address.isShown();
                }
            });
            AppStartTest.draw(pc, "pcshare/address");
            String phone = address.getText().toString();
            assertTrue(phone, phone.startsWith("http://127.0.0.1:"));

            // The browser opens the address: the page, with the server's routes.
            String page = new String(read(open(phone + "/").getInputStream()), "UTF-8");
            for (String route : new String[]{"/start?type=login", "/content?", "/download?", "/upload?"}) {
                assertTrue(route, page.contains(route));
            }

            // Log-in: the phone asks; the user accepts.
            final String[] login = new String[1];
            final String base = phone;
            Thread browser = new Thread(new Runnable() {
                public void run() {
                    try {
                        login[0] = new String(read(post(base + "/start?type=login", "application/json",
                                "{\"name\":\"Desk PC\"}".getBytes("UTF-8")).getInputStream()), "UTF-8");
                    } catch (Exception e) {
                        login[0] = e.toString();
                    }
                }
            });
            browser.start();
            until(new Callable<Boolean>() {
                public Boolean call() {
                    View accept = pc.findViewById(R.id.btn_confirm);
                    return accept != null && accept.isShown();
                }
            });
            AppStartTest.draw(pc, "pcshare/asked");
            pc.findViewById(R.id.btn_confirm).performClick();
            browser.join(10000);
            JSONObject session = new JSONObject(login[0]);
            assertEquals(login[0], "ok", session.getJSONObject("state").getString("msg"));
            String sid = "?sessionId=" + session.getString("sessionId");
            ShadowLooper.idleMainLooper();
            assertTrue(pc.findViewById(R.id.pc_connected).isShown());
            assertTrue(pc.findViewById(R.id.pc_shutdown).isShown());
            AppStartTest.draw(pc, "pcshare/connected");

            // The page's list: the storage roots, then a folder; a file of it downloaded.
            JSONArray roots = get(phone + "/content" + sid + "&type=file_list").getJSONArray("files");
            String root = roots.getJSONObject(0).getString("path");
            byte[] data = "a song on the phone".getBytes("UTF-8");
            Files.write(new File(root, "song.mp3").toPath(), data);
            JSONArray files = get(phone + "/content" + sid + "&type=file_list&path=" + enc(root)).getJSONArray("files");
            String song = null;
            for (int i = 0; i < files.length(); i++) {
                if ("song.mp3".equals(files.getJSONObject(i).getString("name"))) {
                    song = files.getJSONObject(i).getString("path");
                }
            }
            assertArrayEquals(data, read(open(phone + "/download" + sid + "&path=" + enc(song) + "&_fileName=song.mp3").getInputStream()));
            // A film over 2 GiB is offered whole.
            File film = new File(root, "film.mkv");
            try (RandomAccessFile sparse = new RandomAccessFile(film, "rw")) {
                sparse.setLength(3L << 30);
            }
            HttpURLConnection big = open(phone + "/download" + sid + "&path=" + enc(film.getPath()) + "&_fileName=film.mkv");
            assertEquals(3L << 30, big.getContentLengthLong());
            big.disconnect();
            film.delete();

            // Upload from the top of the list: into the receive folder.
            byte[] up = "from the PC".getBytes("UTF-8");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"note.txt\"\r\n"
                    + "Content-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
            body.write(up);
            body.write("\r\n--b0undary--\r\n".getBytes("UTF-8"));
            JSONObject uploaded = new JSONObject(new String(read(post(phone + "/upload" + sid + "&_fileName=note.txt&_fileSize="
                    + up.length + "&type=0", "multipart/form-data; boundary=b0undary", body.toByteArray()).getInputStream()), "UTF-8"));
            assertEquals("ok", uploaded.getString("msg"));
            assertArrayEquals(up, Files.readAllBytes(new File(TransferManager.getInstance().getSavePath(), "Files/note.txt").toPath()));

            // Disconnect: the session ends, the screen is back to its address.
            pc.findViewById(R.id.pc_shutdown).performClick();
            pc.findViewById(R.id.btn_confirm).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(pc.findViewById(R.id.pc_connected).isShown());
            assertTrue(address.isShown());
            assertEquals("403", get(phone + "/content" + sid + "&type=file_list").getString("code"));
            AppStartTest.draw(pc, "pcshare/disconnected");
            pc.findViewById(R.id.title_text).performClick();
            assertTrue(pc.isFinishing());
        } finally {
            pages.stop();
        }
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    private static void until(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
        }
        assertTrue("timed out", condition.call());
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(15000);
        return c;
    }

    private static HttpURLConnection post(String url, String type, byte[] body) throws Exception {
        HttpURLConnection c = open(url);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        return c;
    }

    private static JSONObject get(String url) throws Exception {
        return new JSONObject(new String(read(open(url).getInputStream()), "UTF-8"));
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
