package com.dorrorex.transport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiConfiguration;
import android.os.Environment;
import android.os.Looper;

import com.dorrorex.bean.ProgressBean;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The receiving phone for PhoneToPhoneTest, run in a second JVM: opens the (loopback) hotspot,
 * runs the receive server and serves until told to stop. Writes "ready" with its port, or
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
}
