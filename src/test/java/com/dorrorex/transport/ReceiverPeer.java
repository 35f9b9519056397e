package com.dorrorex.transport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiConfiguration;
import android.os.Environment;
import android.os.Looper;

import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.WifiApConfig;
import com.dorrorex.callback.ListListener;
import com.dorrorex.callback.WifiConfigListener;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.image.ImageRequest;
import com.dorrorex.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The receiving phone for PhoneToPhoneTest, run in a second JVM: opens the (loopback) hotspot,
 * runs the receive server and serves until told to stop; with peer.join, the phone that joins
 * CreateHotspotTest's hotspot instead. Writes "ready" with its port, or
 * "failed" with the hotspot state, into the folder given as peer.dir.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverPeer {

    @Test
    public void serve() throws Exception {
        final File dir = new File(System.getProperty("peer.dir"));
        Application app = RuntimeEnvironment.getApplication();
        AppContext.appContext = app;
        SettingsPrefs.putString("swof_setting", "hotspot_ip", "127.0.0.1");
        ImageRequest config = new ImageRequest();
        config.title = new File(dir, "received").getPath();
        config.label = "Recv";
        TransferManager.getInstance().context = app;
        TransferManager.getInstance().config = config;
        TransferManager.getInstance().init();
        // Storage with room for what is received.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);

        // The app started its receiver (the loopback hotspot controller does); the system runs it.
        PhoneToPhoneTest.runStartedReceiver();
        long until = System.currentTimeMillis() + 10000;
        while (ReceiveService.port == -1 && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        if (Boolean.getBoolean("peer.join")) {
            join(app, dir);
            return;
        }
        final int[] state = {0};
        TransferManager.getInstance().start("swof-Recv-x", new WifiConfigListener() {
            @Override
            public void onWifiConfigured(int resultCode, WifiConfiguration c, int errorCode) {
                state[0] = resultCode;
            }
        });
        until = System.currentTimeMillis() + 10000;
        while (state[0] == 0 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        FileOutputStream out = new FileOutputStream(new File(dir, state[0] == 13 ? "ready" : "failed"));
        out.write(String.valueOf(state[0] == 13 ? ReceiveService.port : state[0]).getBytes("UTF-8"));
        out.close();

        until = System.currentTimeMillis() + 120000;
        File stop = new File(dir, "stop");
        File cancel = new File(dir, "cancel");
        boolean cancelled = false;
        while (!stop.exists() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            // Asked to: the user cancels the next file once part of it has arrived.
            if (cancel.exists() && !cancelled) {
                List<Integer> ids = new ArrayList<>();
                for (ProgressBean task : TransferManager3.getInstance().getReceiveTaskList()) {
                    if (!new File(task.filePath).exists() && new File(task.filePath + ".tmp").length() > 0) {
                        ids.add(task.hashId);
                    }
                }
                if (!ids.isEmpty()) {
                    int[] fIds = new int[ids.size()];
                    for (int i = 0; i < fIds.length; i++) {
                        fIds[i] = ids.get(i);
                    }
                    TransferManager.getInstance().sendData(fIds, 0);
                    cancelled = true;
                    new File(dir, "cancelled").createNewFile();
                }
            }
            Thread.sleep(20);
        }
    }

    /**
     * The joining phone (peer.join): scans, finds the other phone's hotspot and connects to it,
     * then writes "joined" with the name of the phone it joined and waits to be told to stop.
     */
    private static void join(Application app, File dir) throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        final TransferManager manager = TransferManager.getInstance();
        final List<WifiApConfig> found = new ArrayList<>();
        manager.transportAgent.startScan(new ListListener() {
            public void onItems(List<WifiApConfig> list) { found.addAll(list); }
            public void onCount(int count) { }
        });
        long until = System.currentTimeMillis() + 10000;
        while (found.isEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        manager.stopRequested = false;
        manager.connect(found.get(0));
        until = System.currentTimeMillis() + 20000;
        while (!(manager.connected && manager.connectedPeer != null) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        FileOutputStream out = new FileOutputStream(new File(dir, manager.connected ? "joined" : "failed"));
        out.write(String.valueOf(manager.connectedPeer != null ? manager.connectedPeer.name : "").getBytes("UTF-8"));
        out.close();
        until = System.currentTimeMillis() + 120000;
        File stop = new File(dir, "stop");
        while (!stop.exists() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
