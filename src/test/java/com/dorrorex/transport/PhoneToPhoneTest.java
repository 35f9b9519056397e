package com.dorrorex.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.WifiApConfig;
import com.dorrorex.callback.FileTransferListener;
import com.dorrorex.callback.ListListener;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.image.ImageRequest;
import com.dorrorex.util.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Phone to phone over 127.0.0.1: this JVM sends, a second JVM (ReceiverPeer) receives. Handshake,
 * two files with their bytes intact and progress, a send resumed from the receiver's offset, and
 * the disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneToPhoneTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Process peer;
    private ServiceController<ReceiveService> service;
    private File peerDir;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Map<String, Long> startOffsets = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // The receiving phone.
        peerDir = tmp.newFolder("peer");
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        ProcessBuilder pb = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Drobolectric.usePreinstrumentedJars=false", "-Dpeer.dir=" + peerDir.getPath(),
                "-cp", cp, "org.junit.runner.JUnitCore", ReceiverPeer.class.getName());
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(peerDir, "peer.log"));
        peer = pb.start();
        final File ready = new File(peerDir, "ready");
        waitFor(120000, () -> ready.exists() || !peer.isAlive());
        assertTrue("receiver not ready", ready.exists());
        assertEquals("7878", new String(Files.readAllBytes(ready.toPath()), "UTF-8"));

        // This phone.
        Application app = RuntimeEnvironment.getApplication();
        AppContext.appContext = app;
        SettingsPrefs.putString("swof_setting", "hotspot_ip", "127.0.0.1");
        ImageRequest config = new ImageRequest();
        config.title = tmp.newFolder("mine").getPath();
        config.label = "Send";
        TransferManager.getInstance().context = app;
        TransferManager.getInstance().config = config;
        TransferManager.getInstance().init();
        // The managers are singletons: no peer left from an earlier test.
        TransferManager.getInstance().connected = false;
        TransferManager.getInstance().connectedPeer = null;
        // This phone's Wi-Fi address: another loopback address, so that the two phones differ.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(java.net.InetAddress.getByName("127.0.0.2"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        service = Robolectric.buildService(ReceiveService.class, new Intent()).create().startCommand(0, 1);
        waitFor(10000, () -> ReceiveService.port != -1);
        assertEquals(7888, ReceiveService.port);

        EventBus.getInstance().addFileListener(new FileTransferListener() {
            public void onProgressChanged(boolean r, FileBean f, float p) { events.add("progress " + f.fileName); }
            public void onFileStateChanged(boolean r, FileBean f, boolean s) { }
            public void onFileSelected(boolean r, FileBean f, boolean s) { startOffsets.put(f.fileName, f.offset); events.add("done " + f.fileName); }
            public void onFileFinished(boolean r, FileBean f, int e, String m, boolean s) { events.add("error " + e + " " + (f == null ? null : f.fileName)); }
            public void onCountChanged(boolean r, int a, int b) { events.add("cancel " + a); }
        });
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        new File(peerDir, "stop").createNewFile();
        if (peer != null) {
            peer.waitFor();
        }
    }

    private static void waitFor(long millis, Callable<Boolean> done) throws Exception {
        long until = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    File hit = find(f, name);
                    if (hit != null) {
                        return hit;
                    }
                } else if (f.getName().equals(name)) {
                    return f;
                }
            }
        }
        return null;
    }

    private File made(String name, int size, int seed) throws Exception {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * seed + (i >> 9));
        }
        File f = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    @Test
    public void sendFilesToAnotherPhone() throws Exception {
        final TransferManager manager = TransferManager.getInstance();

        // The receiver shows up in the scan; connecting makes the handshake.
        final List<WifiApConfig> found = new ArrayList<>();
        manager.transportAgent.startScan(new ListListener() {
            public void onItems(List<WifiApConfig> list) { found.addAll(list); }
            public void onCount(int count) { }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(7878, found.get(0).idValue);
        manager.stopRequested = false;
        manager.connect(found.get(0));
        waitFor(20000, () -> manager.connected && manager.connectedPeer != null);
        assertTrue(manager.connected);
        assertTrue(manager.connectedPeer.isServer);
        assertEquals(7878, manager.connectedPeer.serverPort);

        // Two files, sent in one batch.
        final File first = made("first.bin", 300000, 7);
        final File second = made("second.bin", 1500000, 13);
        TransferManager3.getInstance().addFile(first.getPath());
        TransferManager3.getInstance().addFile(second.getPath());
        Thread.sleep(200);
        TransferManager3.getInstance().startSending();
        final File received = new File(peerDir, "received");
        waitFor(30000, () -> events.contains("done second.bin") && events.contains("done first.bin"));
        assertTrue(events.toString(), events.contains("done first.bin"));
        assertTrue(events.toString(), events.contains("done second.bin"));
        assertTrue(events.toString(), events.contains("progress second.bin"));
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(find(received, "first.bin").toPath()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(find(received, "second.bin").toPath()));

        // A file cancelled by the receiver while it is under way, then resumed from what the
        // receiver already holds.
        final File big = made("big.bin", 200 << 20, 3);
        new File(peerDir, "cancel").createNewFile();
        TransferManager3.getInstance().addFile(big.getPath());
        Thread.sleep(200);
        TransferManager3.getInstance().startSending();
        waitFor(30000, () -> new File(peerDir, "cancelled").exists() && events.toString().contains("cancel "));
        assertTrue(events.toString(), events.toString().contains("cancel "));
        Thread.sleep(1000);
        assertTrue(events.toString(), !events.contains("done big.bin"));
        int bigId = 0;
        for (ProgressBean task : TransferManager3.getInstance().getSendTaskList()) {
            if (big.getPath().equals(task.filePath)) {
                bigId = task.hashId;
            }
        }
        TransferManager3.getInstance().dispatchRecords(new int[]{bigId}, manager.connectedPeer.utdid, 2);
        waitFor(60000, () -> events.contains("done big.bin"));
        assertTrue(events.toString(), events.contains("done big.bin"));
        assertTrue(startOffsets.toString(), startOffsets.get("big.bin") > 0);
        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(find(received, "big.bin").toPath()));

        // Disconnect.
        manager.disconnectPeer();
        waitFor(10000, () -> !manager.connected);
        assertTrue(manager.disconnected);
        assertNotNull(found);
    }
}
