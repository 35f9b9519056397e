package com.dorrorex.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;

import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.WifiApConfig;
import com.dorrorex.callback.ListListener;
import com.dorrorex.callback.WifiConfigListener;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.image.ImageRequest;
import com.dorrorex.transport.ReceiveService;
import com.dorrorex.util.AppContext;

import org.json.JSONObject;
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

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The hotspot jobs through the loopback controller that the hotspot address setting selects:
 * start reports the AP up, the scan finds one receiver, connect reaches it over 127.0.0.1, and
 * stop drops what is pending.
 */
@RunWith(RobolectricTestRunner.class)
public class LoopbackHotspotTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<ReceiveService> service;
    private final List<Integer> states = new ArrayList<>();
    private final List<WifiApConfig> found = new ArrayList<>();

    private final WifiConfigListener hotspot = new WifiConfigListener() {
        @Override
        public void onWifiConfigured(int resultCode, WifiConfiguration config, int errorCode) {
            states.add(resultCode);
        }
    };

    private final ListListener scan = new ListListener() {
        @Override
        public void onItems(List<WifiApConfig> list) {
            found.addAll(list);
        }

        @Override
        public void onCount(int count) {
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.appContext = app;
        SettingsPrefs.putString("swof_setting", "hotspot_ip", "127.0.0.1");
        ImageRequest config = new ImageRequest();
        config.title = tmp.newFolder("received").getPath();
        TransferManager.getInstance().context = app;
        TransferManager.getInstance().config = config;
        TransferManager.getInstance().init();
        // The managers are singletons: no peer left from an earlier test.
        TransferManager.getInstance().connected = false;
        TransferManager.getInstance().connectedPeer = null;
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private static void idleUntil(long millis, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long until = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void startScanConnectStop() throws Exception {
        final TransferManager manager = TransferManager.getInstance();
        assertTrue(manager.transportAgent instanceof HotspotConnector);

        // The controller started the receive server, as the hotspot needs it; the system runs it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReceiveService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(ReceiveService.class, started).create().startCommand(0, 1);
        idleUntil(5000, () -> ReceiveService.port != -1);
        assertEquals(7878, ReceiveService.port);

        // start: the AP is reported up.
        manager.start("swof-Tom-x", hotspot);
        idleUntil(5000, () -> !states.isEmpty());
        assertEquals(13, (int) states.get(0));

        // scan: one receiver, on the other instance's port.
        manager.transportAgent.startScan(scan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, found.size());
        WifiApConfig receiver = found.get(0);
        assertEquals("Test_Recv", receiver.ssidValue);
        assertEquals(7888, receiver.idValue);

        // connect: as the sending side, the handshake goes to 127.0.0.1 on that port, where the
        // other instance answers it.
        manager.stopRequested = false;
        try (ServerSocket other = new ServerSocket(receiver.idValue)) {
            other.setSoTimeout(10000);
            manager.connect(receiver);
            Socket peer = other.accept();
            DataInputStream in = new DataInputStream(peer.getInputStream());
            byte[] head = new byte[in.readInt()];
            in.readFully(head);
            JSONObject hello = new JSONObject(new String(head, "UTF-8"));
            assertEquals(101, hello.getInt("action"));
            assertEquals("127.0.0.1", hello.getString("toip"));
            assertEquals(7878, hello.getInt("serverPort"));

            DeviceInfo me = new DeviceInfo();
            me.utdid = "recv";
            me.name = "Recv";
            me.ip = "127.0.0.1";
            me.isServer = true;
            JSONObject answer = new JSONObject();
            answer.put("responsecode", 1000001);
            answer.put("username", "Recv");
            answer.put("responsefromserver", true);
            answer.put("allclients", new JSONObject().put("127.0.0.1", me.toJson()));
            byte[] bytes = answer.toString().getBytes("UTF-8");
            DataOutputStream out = new DataOutputStream(peer.getOutputStream());
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();

            idleUntil(5000, () -> manager.connected);
            assertTrue(manager.connected);
            assertNotNull(manager.connectedPeer);
            assertEquals("recv", manager.connectedPeer.utdid);
            peer.close();
        }

        // stop: a scan still pending is dropped.
        found.clear();
        manager.transportAgent.startScan(scan);
        manager.transportAgent.stopHotspot();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, found.size());
    }
}
