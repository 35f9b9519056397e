package com.dorrorex.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.SwofActivity;
import com.ai.vshare.home.sharecenter.local.SwofConnectEntryActivity;
import com.ai.vshare.home.sharecenter.local.fragment.HotspotReceiveFragment;
import com.ai.vshare.home.sharecenter.local.view.CircleProgress;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.callback.FileTransferListener;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.permission.PermissionActivity;
import com.dorrorex.scan.DeviceMediaStore;
import com.ai.vshare.AppStartTest;
import com.share.aio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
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
 * Send to a phone, as a user does it from Home: the files grid opens the file manager on the
 * videos, share opens the entry panel, send opens the picker, where two videos are ticked; its
 * send button opens the receive page, which scans and lists the other phone (a second JVM,
 * ReceiverPeer, over 127.0.0.1); tapping it connects and send sends both files, with progress on
 * the bar's ring. Then a large file cancelled by the receiver and resumed from its offset, Home's
 * session view and the history, one cancelled from its row there, and the disconnect. Each screen
 * is drawn to target/send/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
                "-Drobolectric.usePreinstrumentedJars=false", "--add-opens=java.base/java.io=ALL-UNNAMED", "-Dpeer.dir=" + peerDir.getPath(),
                "-cp", cp, "org.junit.runner.JUnitCore", ReceiverPeer.class.getName());
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(peerDir, "peer.log"));
        peer = pb.start();
        final File ready = new File(peerDir, "ready");
        waitFor(120000, () -> ready.exists() || !peer.isAlive());
        assertTrue("receiver not ready", ready.exists());
        assertEquals("7878", new String(Files.readAllBytes(ready.toPath()), "UTF-8"));

        // This phone: the README's setting, and its Wi-Fi address, another loopback address so
        // that the two phones differ.
        Application app = RuntimeEnvironment.getApplication();
        SettingsPrefs.putString("swof_setting", "hotspot_ip", "127.0.0.1");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(java.net.InetAddress.getByName("127.0.0.2"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");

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

    static void waitFor(long millis, Callable<Boolean> done) throws Exception {
        long until = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** What the system does with a service the app starts: runs it. */
    static ServiceController<ReceiveService> runStartedReceiver() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ReceiveService.class.getName().equals(started.getComponent().getClassName())) {
                return Robolectric.buildService(ReceiveService.class, started).create().startCommand(0, 1);
            }
        }
        return null;
    }

    /** Grants what the app asks through PermissionActivity; returns the next other activity. */
    static Intent next(Activity from) {
        Intent asked;
        while ((asked = shadowOf(from).getNextStartedActivity()) != null) {
            if (asked.getComponent() == null) {
                continue;
            }
            if (!PermissionActivity.class.getName().equals(asked.getComponent().getClassName())) {
                return asked;
            }
            ActivityController<PermissionActivity> pc = Robolectric.buildActivity(PermissionActivity.class, asked).create();
            ShadowActivity.PermissionsRequest request = shadowOf(pc.get()).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            pc.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent intent = next(from);
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(300, () -> false);
        next(opened);
        return opened;
    }
    /** A video in the phone's Movies folder, known to MediaStore as the media scanner would. */
    private File video(String name, int size, int seed) throws Exception {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * seed + (i >> 9));
        }
        File f = new File(new File(Environment.getExternalStorageDirectory(), "Movies"), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        DeviceMediaStore.add(f, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        return f;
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

    /** The clickable view whose text (or a child's) is TEXT. */
    static View clickable(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.hasOnClickListeners()) {
            ArrayList<View> found = new ArrayList<>();
            v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View f : found) {
                if (((TextView) f).getText().toString().equals(text)) {
                    return v;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = clickable(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    @Test
    public void sendTwoVideosFromHome() throws Exception {
        final File first = video("first.mp4", 300000, 7);
        final File second = video("second.mp4", 1500000, 13);
        final ActivityController<?> homeController = AppStartTest.start();
        Activity home = homeController.get();
        // Home started the receiver, as the hotspot controller needs it.
        service = runStartedReceiver();
        assertNotNull("the app did not start its receiver", service);
        waitFor(10000, () -> ReceiveService.port != -1);
        assertEquals(7888, ReceiveService.port);
        waitFor(3000, () -> false);

        // Files grid → the file manager on the videos; share opens the panel.
        clickable(home.findViewById(R.id.files_layout), home.getString(R.string.swof_tab_name_video)).performClick();
        Activity manager = open(home, com.ai.vshare.filemanager.FileManagerActivity.class);
        waitFor(2000, () -> false);
        AppStartTest.draw(manager, "send/1-file-manager");
        manager.findViewById(R.id.tv_share).performClick();
        SwofConnectEntryActivity entry = open(manager, SwofConnectEntryActivity.class);
        String shown = AppStartTest.draw(entry, "send/2-entry");
        assertTrue(shown, shown.contains(entry.getString(R.string.swof_entry_send)));
        entry.findViewById(R.id.send_btn).performClick();

        // The picker on the videos: the two are ticked; its bar shows them and the send button.
        SwofActivity picker = open(entry, SwofActivity.class);
        waitFor(1000, () -> false);
        clickable(picker.getWindow().getDecorView(), "first.mp4").performClick();
        clickable(picker.getWindow().getDecorView(), "second.mp4").performClick();
        waitFor(300, () -> false);
        shown = AppStartTest.draw(picker, "send/3-picker");
        View send = picker.findViewById(R.id.btn_send_select);
        assertTrue(send.isShown() && send.getHeight() > 0);
        assertTrue(shown, shown.contains(picker.getString(R.string.hotspot_send)));
        send.performClick();
        waitFor(300, () -> false);
        next(picker);

        // The receive page scans and lists the other phone.
        final HotspotReceiveFragment page = (HotspotReceiveFragment) picker.getSupportFragmentManager()
                .findFragmentByTag(HotspotReceiveFragment.class.getSimpleName());
        assertNotNull(page);
        waitFor(3000, () -> page.getView().findViewById(R.id.hotspot_layout_scroll).isShown());
        shown = AppStartTest.draw(picker, "send/4-found");
        assertTrue(shown, shown.contains("Test_Recv"));
        clickable(page.getView().findViewById(R.id.hotspot_item_container), "Test_Recv").performClick();
        next(picker);
        final TransferManager manager1 = TransferManager.getInstance();
        waitFor(20000, () -> manager1.connected && manager1.connectedPeer != null);
        assertTrue(manager1.connected);
        AppStartTest.draw(picker, "send/5-connected");
        // Connected: the picker shows its disconnect, worded as Home's.
        assertTrue(picker.findViewById(R.id.btn_disconnect).isShown());
        waitFor(2000, () -> false);

        // Send: both files arrive whole at the other phone; the progress shows on the bar's ring.
        send.performClick();
        final File received = new File(peerDir, "received");
        final CircleProgress ring = (CircleProgress) picker.findViewById(R.id.swof_circle_progress);
        final int[] most = {0};
        waitFor(30000, () -> {
            most[0] = Math.max(most[0], ring.getProgress());
            return events.contains("done second.mp4") && events.contains("done first.mp4");
        });
        waitFor(60, () -> (most[0] = Math.max(most[0], ring.getProgress())) < 0);
        assertTrue("ring " + most[0], ring.isShown() && most[0] > 0);
        AppStartTest.draw(picker, "send/6-sent");
        assertTrue(events.toString(), events.contains("done first.mp4") && events.contains("done second.mp4"));
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(find(received, "first.mp4").toPath()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(find(received, "second.mp4").toPath()));

        // A large file (queued as the picker queues a tick) cancelled by the receiver while under
        // way stops; resumed, it goes on from what the receiver holds.
        final File big = video("big.mp4", 200 << 20, 3);
        new File(peerDir, "cancel").createNewFile();
        TransferManager3.getInstance().addFile(big.getPath());
        Thread.sleep(200);
        send.performClick();
        waitFor(30000, () -> new File(peerDir, "cancelled").exists() && events.toString().contains("cancel "));
        assertTrue(events.toString(), events.toString().contains("cancel "));
        Thread.sleep(1000);
        assertTrue(events.toString(), !events.contains("done big.mp4"));
        int bigId = 0;
        for (ProgressBean task : TransferManager3.getInstance().getSendTaskList()) {
            if (big.getPath().equals(task.filePath)) {
                bigId = task.hashId;
            }
        }
        TransferManager3.getInstance().dispatchRecords(new int[]{bigId}, manager1.connectedPeer.utdid, 2);
        waitFor(60000, () -> events.contains("done big.mp4"));
        assertTrue(events.toString(), events.contains("done big.mp4"));
        assertTrue(startOffsets.toString(), startOffsets.get("big.mp4") > 0);
        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(find(received, "big.mp4").toPath()));

        // The ring opens Home's session view with the peer: the sent files are its rows.
        ring.performClick();
        Intent toHome = next(picker);
        assertEquals(home.getClass().getName(), toHome.getComponent().getClassName());
        ((ActivityController<?>) homeController).newIntent(toHome);
        waitFor(1000, () -> false);
        shown = AppStartTest.draw(home, "send/7-session");
        assertTrue(shown, shown.contains("big") && !shown.contains(home.getString(R.string.no_session_record)));
        // A row's cancel, shown while its file is under way, is a disc with a cross.
        assertTrue(((ImageView) home.findViewById(R.id.cancel_btn)).getDrawable() instanceof LayerDrawable);
        // The history holds the three sent files.
        waitFor(1000, () -> false);
        android.database.Cursor rows = com.dorrorex.data.RecordDbManager.getInstance().getDatabase().rawQuery(
                "SELECT name FROM transfer WHERE path IN (?, ?, ?)", new String[]{first.getPath(), second.getPath(), big.getPath()});
        assertEquals(3, rows.getCount());
        rows.close();

        // A large file cancelled on this phone, from its row in the session view while under way,
        // stops on both phones; the row says so and the history doesn't hold it as sent. The user
        // has left Home and come back first, so the row must reach the resumed session view.
        homeController.pause().resume();
        final File last = video("last.mp4", 200 << 20, 5);
        TransferManager3.getInstance().addFile(last.getPath());
        Thread.sleep(200);
        send.performClick();
        final android.widget.ListView list = home.findViewById(R.id.session_list);
        final View[] cancel = {null};
        waitFor(30000, () -> {
            File part = find(received, "last.mp4.tmp");
            for (int i = 0; part != null && part.length() > 0 && i < list.getChildCount(); i++) {
                View button = list.getChildAt(i).findViewById(R.id.cancel_btn);
                Object row = button == null ? null : button.getTag(R.id.data);
                if (button != null && button.isShown() && row != null && last.getPath().equals(((ProgressBean) row).filePath)) {
                    cancel[0] = button;
                }
            }
            return cancel[0] != null;
        });
        assertNotNull(events.toString(), cancel[0]);
        cancel[0].performClick();
        waitFor(1500, () -> false);
        File part = find(received, "last.mp4.tmp");
        assertTrue("it went on to the end", part != null && find(received, "last.mp4") == null);
        long stopped = part.length();
        waitFor(1500, () -> false);
        assertEquals(stopped, part.length());
        assertTrue(stopped < last.length() && find(received, "last.mp4") == null);
        assertTrue(events.toString(), !events.contains("done last.mp4"));
        shown = AppStartTest.draw(home, "send/8-cancelled");
        assertTrue(shown, shown.contains(home.getString(R.string.sending_file_canceled)));
        rows = com.dorrorex.data.RecordDbManager.getInstance().getDatabase().rawQuery(
                "SELECT name FROM transfer WHERE path = ? AND trans_state = '0'", new String[]{last.getPath()});
        assertEquals(0, rows.getCount());
        rows.close();

        // Disconnect.
        manager1.disconnectPeer();
        waitFor(10000, () -> !manager1.connected);
        assertTrue(manager1.disconnected);
    }
}
