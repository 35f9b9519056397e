package com.dravavel.shareit.api.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravavel.shareit.UserSession;
import com.dravavel.shareit.api.download.DownloadTask;
import com.dravavel.shareit.api.entity.Message;
import com.dravavel.shareit.api.entity.ShareRecord;
import com.dravavel.shareit.api.presence.ConnectStarter;
import com.dravavel.shareit.api.transport.PipeRegistry;
import com.dravavel.shareit.api.util.SystemUtils;
import com.dravavel.shareit.api.util.ThreadUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Two share channels in one process over loopback: one listens as the hotspot owner does, the
 * other connects as a joining phone does. ConnectStarter is process-wide, so both sides share
 * one local presence; the sender's file server is the one started last, which is the one the
 * presence announces.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareChannelTest {
    /** The peer address; the ports are written into ShareChannel's port settings. */
    private static final String PEER_HOST = System.getProperty("share.test.host", "127.0.0.1");

    private Application app;
    private ShareChannel owner;
    private ShareChannel joiner;
    private final CountDownLatch joinerSeesPeer = new CountDownLatch(1);

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UserSession.appContext = app;
        for (int i = 0; i < ShareChannel.PORTS.length; i++) {
            ShareChannel.PORTS[i] = freePort();
        }
        ShareChannel.PRIMARY_PORT = freePort();
        ShareChannel.SECONDARY_PORT = freePort();
        // As the application starts it.
        ConnectStarter.start("1", "user_presence", "presence", SystemUtils.getDeviceId(app),
                UserSession.getUserName(), "beyla", "app", 35, "android", "android", 720, 1280,
                "phone", "model", "GOOGLEPLAY", "chat", "514",
                ShareChannel.SECONDARY_PORT, ShareChannel.PRIMARY_PORT);
        owner = new ShareChannel(app);
        joiner = new ShareChannel(app);
        ShareSender.SingletonHolder.instance.service = joiner;

        // Hotspot side: listen on the channel ports.
        assertTrue(owner.listening.compareAndSet(false, true));
        ChannelManager ownerManager = owner.channelManager;
        assertTrue(ownerManager.started.compareAndSet(false, true));
        MessageAcceptor acceptor = ownerManager.messageAcceptor;
        assertTrue(acceptor.running.compareAndSet(false, true));
        acceptor.pipeRegistry = new PipeRegistry(acceptor.context);
        acceptor.pipeRegistry.listeners.add(acceptor);
        acceptor.pipeRegistry.start(ShareChannel.PORTS, owner);
        ownerManager.addMessageListener(owner);
        ConnectStarter.start(owner);

        // Joining side: connect to the owner's endpoint.
        ShareSender.SingletonHolder.instance.setHandler(new ChannelListener() {
            @Override
            public void onStarted(boolean serveStarted) {
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onPresenceChanged(Message.UserPresenceEntity userInfo) {
                joinerSeesPeer.countDown();
            }
        });
        assertTrue(joiner.sharing.compareAndSet(false, true));
        ConnectionManager connectionManager = joiner.channelManager.connectionManager;
        joiner.channelManager.addMessageListener(joiner);
        ConnectStarter.start(joiner);
        ThreadUtil.execute(new ConnectTask(connectionManager,
                new SocketEndpoint(PEER_HOST, ShareChannel.PORTS), joiner));
        assertTrue("presence exchanged", joinerSeesPeer.await(20, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        joiner.stop();
        owner.stop();
    }

    @Test
    public void joinerMessageReachesOwnerListener() throws Exception {
        assertTrue(joiner.isActive());
        assertTrue(owner.isActive());
        Message.UserPresenceEntity peer = ConnectStarter.getPresence(joiner.latestOnlinePeer().ip);
        assertNotNull(peer);

        final CountDownLatch received = new CountDownLatch(1);
        final Message[] got = new Message[1];
        owner.channelManager.addMessageListener(new ChannelManager.MessageListener() {
            @Override
            public void onMessage(Message message) {
                if (message instanceof Message.CustomMsgEntity) {
                    got[0] = message;
                    received.countDown();
                }
            }
        });
        Message.CustomMsgEntity custom = new Message.CustomMsgEntity();
        custom.from = ConnectStarter.getIdentity();
        custom.nickname = "joiner";
        custom.to = peer.identity;
        joiner.channelManager.sendMessage(custom);
        assertTrue(received.await(10, TimeUnit.SECONDS));
        assertEquals("joiner", got[0].nickname);
        assertEquals("custom_msg", got[0].msg_type);
    }

    @Test
    public void sentFilesAreDownloadedAndCancelStopsOne() throws Exception {
        byte[] small = new byte[200 * 1024 + 7];
        byte[] big = new byte[4 * 1024 * 1024];
        new Random(1).nextBytes(small);
        new Random(2).nextBytes(big);
        File dir = new File(app.getFilesDir(), "outbox");
        dir.mkdirs();
        final File smallFile = write(new File(dir, "small.bin"), small);
        final File bigFile = write(new File(dir, "big.bin"), big);

        final Map<String, DownloadTask> finished = new ConcurrentHashMap<>();
        final Map<String, Exception> failed = new ConcurrentHashMap<>();
        final CountDownLatch done = new CountDownLatch(2);
        owner.recordQueue.listeners.add(new TransferListener() {
            @Override
            public void onStart(DownloadTask downloadTask) {
            }

            @Override
            public void onProgress(DownloadTask downloadTask, long finishedBytes, long total) {
            }

            @Override
            public void onFinished(DownloadTask downloadTask) {
                finished.put(((ShareRecord.ItemShareRecord) downloadTask.record).rawfilename, downloadTask);
                done.countDown();
            }

            @Override
            public void onFailed(DownloadTask downloadTask, Exception error) {
                if (failed.put(((ShareRecord.ItemShareRecord) downloadTask.record).rawfilename, error) == null) {
                    done.countDown();
                }
            }
        });
        // The sender cancels the big file as soon as its first chunk has gone out.
        ShareSender.SingletonHolder.instance.addMessageListener(new ShareItemListener() {
            @Override
            public void onItemQueued(ShareRecord.ItemShareRecord item, long offset) {
            }

            @Override
            public void onItemStart(ShareRecord.ItemShareRecord item) {
            }

            @Override
            public void onItemProgress(ShareRecord.ItemShareRecord item, long written, long total) {
                if ("big.bin".equals(item.rawfilename)) {
                    ShareSender.SingletonHolder.instance.sendFile(item.record_id);
                }
            }

            @Override
            public void onItemFailed(ShareRecord.ItemShareRecord item, Exception error) {
            }
        });

        ShareSender.SingletonHolder.instance.sendFiles(
                Arrays.asList(smallFile.getAbsolutePath(), bigFile.getAbsolutePath()));
        assertTrue(done.await(30, TimeUnit.SECONDS));

        DownloadTask got = finished.get("small.bin");
        assertNotNull("small file downloaded: " + failed, got);
        assertArrayEquals(small, Files.readAllBytes(new File(got.directory, got.fileName).toPath()));
        assertTrue(failed.containsKey("big.bin"));
        assertFalse(finished.containsKey("big.bin"));
    }

    private static File write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}
