package com.dorrorex.network.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.dorrorex.network.download.callback.TaskListener;
import com.dorrorex.network.download.database.entity.DownloadTask;
import com.dorrorex.network.download.task.DownloadManager;
import com.dorrorex.network.download.task.DownloadRequest;
import com.dorrorex.network.download.task.DownloadScheduler;
import com.dorrorex.util.AppContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Download manager: a file fetched from a local HTTP server, its row kept, and a cancel. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private HttpServer server;
    private final CountDownLatch release = new CountDownLatch(1);

    /** Records what the scheduler reports, the way ShareDownloader's listener receives it. */
    private static final class Recorder implements TaskListener {
        final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        volatile long lastDownloaded = -1;
        volatile long lastTotal = -1;

        @Override
        public void onStateChanged(int state, DownloadTask downloadTask) {
            states.add(state);
        }

        @Override
        public void onProgress2(long downloadSize, long totalSize) {
            lastDownloaded = downloadSize;
            lastTotal = totalSize;
        }

        int next() throws InterruptedException {
            Integer state = states.poll(20, TimeUnit.SECONDS);
            return state == null ? -1 : state;
        }
    }

    @After
    public void tearDown() {
        release.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    private static DownloadTask newTask(String url, File dir, DownloadScheduler scheduler) {
        DownloadRequest request = new DownloadRequest.RequestHolder().request;
        request.url = url;
        request.directory = dir.getAbsolutePath();
        DownloadTask task = new DownloadTask();
        task.url = request.url;
        task.request = request;
        task.setId(scheduler.idGenerator.nextId());
        return task;
    }

    @Test
    public void downloadsKeepsItsRowAndCancels() throws Exception {
        AppContext.appContext = RuntimeEnvironment.getApplication();
        final byte[] body = new byte[300_000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/slow/big.bin", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body, 0, 1000);
            out.flush();
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        File dir = Files.createTempDirectory("status").toFile();

        DownloadScheduler scheduler = DownloadManager.getInstance().scheduler;
        DownloadTask task = newTask(base + "/files/clip.mp4", dir, scheduler);
        Recorder recorder = new Recorder();
        scheduler.executor.execute(new DownloadScheduler.StartTask(task, recorder, scheduler));

        assertEquals(1, recorder.next());
        assertEquals(4, recorder.next());
        File file = new File(dir, "clip.mp4");
        assertEquals(file.getAbsolutePath(), task.path);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(body.length, recorder.lastDownloaded);
        assertEquals(body.length, recorder.lastTotal);

        List<DownloadTask> done = DownloadManager.getAllTasks();
        assertEquals(1, done.size());
        assertEquals(task.id, done.get(0).id);
        assertEquals(file.getAbsolutePath(), done.get(0).path);
        assertEquals(body.length, done.get(0).totalSize);
        assertTrue(done.get(0).endTime >= done.get(0).startTime);

        // Later files of the same name get "_1" inserted once more each.
        for (String name : new String[]{"clip_1.mp4", "clip_1_1.mp4"}) {
            DownloadTask again = newTask(base + "/files/clip.mp4", dir, scheduler);
            Recorder second = new Recorder();
            scheduler.executor.execute(new DownloadScheduler.StartTask(again, second, scheduler));
            assertEquals(1, second.next());
            assertEquals(4, second.next());
            assertEquals(new File(dir, name).getAbsolutePath(), again.path);
        }

        DownloadTask slow = newTask(base + "/slow/big.bin", dir, scheduler);
        Recorder cancelled = new Recorder();
        scheduler.executor.execute(new DownloadScheduler.StartTask(slow, cancelled, scheduler));
        assertEquals(1, cancelled.next());
        new DownloadScheduler.CancelTask(slow.id, scheduler).run();
        assertEquals(2, cancelled.next());
        release.countDown();

        List<DownloadTask> rows = DownloadManager.getTasks(base + "/slow/big.bin");
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).state);
        assertEquals(3, DownloadManager.getAllTasks().size());
    }
}
