package com.dorrorex.transport;

import static com.dorrorex.transport.PhoneToPhoneTest.clickable;
import static com.ai.vshare.AppStartTest.draw;
import static com.dorrorex.transport.PhoneToPhoneTest.open;
import static com.dorrorex.transport.PhoneToPhoneTest.runStartedReceiver;
import static com.dorrorex.transport.PhoneToPhoneTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RadioButton;

import com.ai.vshare.home.sharecenter.local.SwofConnectActivity;
import com.ai.vshare.home.sharecenter.local.SwofConnectEntryActivity;
import com.ai.vshare.home.sharecenter.local.fragment.CreateHotspotFragment;
import com.ai.vshare.widget.HotspotRadarLayout;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.scan.DeviceMediaStore;
import com.ai.vshare.AppStartTest;
import com.share.aio.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Receive by creating a hotspot, as a user does it from Home: the files grid opens the file
 * manager, share opens the entry panel, receive opens the connect screen, "This app" and OK open
 * the create-hotspot page, which shows its QR code and waits; another phone (a second JVM,
 * ReceiverPeer with peer.join) scans, finds it and connects. Screens go to target/send/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateHotspotTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Process peer;
    private ServiceController<ReceiveService> service;
    private File peerDir;

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        if (peer != null) {
            new File(peerDir, "stop").createNewFile();
            peer.waitFor();
        }
    }

    @Test
    public void createHotspotAndAnotherPhoneJoins() throws Exception {
        SettingsPrefs.putString("swof_setting", "hotspot_ip", "127.0.0.1");
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        Activity home = AppStartTest.start().get();
        service = runStartedReceiver();
        assertNotNull("the app did not start its receiver", service);
        waitFor(10000, () -> ReceiveService.port != -1);
        assertEquals(7878, ReceiveService.port);

        // Files grid → file manager → share → the entry panel's receive → the connect screen.
        clickable(home.findViewById(R.id.files_layout), home.getString(R.string.swof_tab_name_video)).performClick();
        Activity manager = open(home, com.ai.vshare.filemanager.FileManagerActivity.class);
        manager.findViewById(R.id.tv_share).performClick();
        SwofConnectEntryActivity entry = open(manager, SwofConnectEntryActivity.class);
        entry.findViewById(R.id.receive_btn).performClick();
        SwofConnectActivity connect = open(entry, SwofConnectActivity.class);

        // The mode chooser: this app, OK.
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        ((RadioButton) chooser.findViewById(R.id.rb_ucshare)).setChecked(true);
        chooser.findViewById(R.id.tv_confirm).performClick();
        waitFor(300, () -> false);
        final CreateHotspotFragment page = (CreateHotspotFragment) connect.getSupportFragmentManager()
                .findFragmentById(R.id.swof_connect_container);
        assertNotNull(page);

        // The hotspot is up: the QR code shows and the page waits.
        final HotspotRadarLayout radar = (HotspotRadarLayout) page.getView().findViewById(R.id.hotspot_radar_layout);
        waitFor(10000, () -> radar.qrImageView.isShown() && radar.qrImageView.getDrawable() != null);
        String shown = draw(connect, "send/create-hotspot");
        assertTrue(radar.qrImageView.isShown());
        assertTrue(shown, shown.contains(connect.getString(R.string.swof_hotspot_complete_new)));

        // Its invite button leads to sharing the app over a hotspot: the QR (a placeholder) and
        // the hotspot's name show once it is up.
        page.getView().findViewById(R.id.swof_invite_friends_btn).performClick();
        Activity share = open(connect, com.ai.vshare.home.ShareActivity.class);
        share.findViewById(R.id.swof_share_ap_container).performClick();
        final Activity apShare = open(share, com.ai.vshare.home.ApShareActivity.class);
        waitFor(5000, () -> apShare.findViewById(R.id.swof_share_ap_qrcode_iv).isShown());
        shown = draw(apShare, "send/ap-share");
        assertTrue(apShare.findViewById(R.id.swof_share_ap_qrcode_iv).getHeight() > 0);
        assertTrue(shown, shown.contains("swof-") || shown.contains("Share_"));

        // Another phone scans, finds it and connects.
        peerDir = tmp.newFolder("peer");
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        ProcessBuilder pb = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Drobolectric.usePreinstrumentedJars=false", "--add-opens=java.base/java.io=ALL-UNNAMED", "-Dpeer.dir=" + peerDir.getPath(), "-Dpeer.join=true",
                "-cp", cp, "org.junit.runner.JUnitCore", ReceiverPeer.class.getName());
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(peerDir, "peer.log"));
        peer = pb.start();
        final File joined = new File(peerDir, "joined");
        waitFor(120000, () -> joined.exists() || new File(peerDir, "failed").exists() || !peer.isAlive());
        assertTrue("the other phone did not join", joined.exists());
        assertEquals(TransferManager.getInstance().getUserInfo().avatarName, new String(Files.readAllBytes(joined.toPath()), "UTF-8"));
        waitFor(5000, () -> TransferManager.getInstance().connected);
        assertTrue(TransferManager.getInstance().connected);
    }
}
