package com.dorrorex.network.download.task;

import com.dorrorex.network.download.callback.DownloadTaskNotifier;
import com.dorrorex.network.download.callback.TaskListener;
import com.dorrorex.network.download.database.DownloadDatabase;
import com.dorrorex.network.download.database.entity.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.f;
import okhttp3.s;
import okhttp3.u;
import okhttp3.w;
import okhttp3.x;
import okhttp3.y;
import okhttp3.z;

/**
 * Runs downloads on a cached pool and keeps each worker under its task id so CancelTask can find
 * it.
 */
public final class DownloadScheduler {

    public ExecutorService executor;
    ConcurrentHashMap<Long, DownloadWorker> tasks;
    public IdGenerator idGenerator;

    DownloadScheduler() {
        executor = Executors.newCachedThreadPool();
        tasks = new ConcurrentHashMap<>();
        idGenerator = new IdGenerator();
    }

    public static final class StartTask implements Runnable {

        private DownloadTask task;
        private TaskListener listener;
        private DownloadScheduler scheduler;

        public StartTask(DownloadTask downloadTask, TaskListener listener, DownloadScheduler scheduler) {
            this.task = downloadTask;
            this.listener = listener;
            this.scheduler = scheduler;
        }

        @Override
        public void run() {
            // Start time is recorded and the task saved before any work begins. State 0 is set
            // after the insert.
            task.startTime = System.currentTimeMillis();
            DownloadDatabase.insert(task);
            task.state = 0;
            if (listener != null) {
                // The listener is registered before the request so it sees every state change of
                // this task.
                DownloadTaskNotifier.register(task.id, listener);
            }
            final DownloadWorker worker = new DownloadWorker(task);
            // The worker is published before the request starts, so a CancelTask can already find
            // it.
            scheduler.tasks.put(task.id, worker);

            u.a_2 clientBuilder = new u.a_2();
            clientBuilder.e.add(new s() {
                @Override
                public z a(s.a_2 chain) throws IOException {
                    z originalResponse = chain.a(chain.a());
                    z.a_2 responseBuilder = originalResponse.a();
                    responseBuilder.g = new ProgressBody(originalResponse.g, new ProgressBody.ProgressListener() {
                        @Override
                        public void onProgress(long bytesReaded, boolean done) {
                            // Counted bytes cover only this response, so the resume offset is
                            // added: rangeStart 1000 plus 500 bytes read gives downloaded 1500.
                            worker.task.downloaded = bytesReaded + worker.task.rangeStart;
                            ProgressDispatcher.dispatch(worker.task, done);
                        }
                    });
                    return responseBuilder.a();
                }
            });
            u client = clientBuilder.a();
            x.a_2 builder = new x.a_2().a("GET", (y) null)
                    .a(task.url).b("Accept-Encoding", "identify");
            // Resumes only when rangeStart is positive; a zero start fetches the whole file.
            if (task.rangeStart > 0) {
                builder.b("RANGE", "bytes=" + task.downloaded + "-");
            }
            worker.call = w.a(client, builder.a(), false);
            worker.call.a(new f() {
                @Override
                public void a(z response) throws IOException {
                    RandomAccessFile randomAccessFile = null;
                    FileChannel fileChannel = null;
                    InputStream is = null;
                    try {
                        long length = response.g.b();
                        // Total size is the resume offset plus this response's length: 1000 + 4000
                        // = 5000.
                        worker.task.totalLength = worker.task.rangeStart + length;
                        String path = worker.task.path;
                        // With no stored path, one is built from the request. If that name is
                        // taken, generateUniqueName inserts "_1".
                        if (android.text.TextUtils.isEmpty(path) && worker.task.request != null) {
                            DownloadRequest request1 = worker.task.request;
                            if (request1.fileName == null) {
                                request1.fileName = worker.resolveFileName(response);
                            }
                            path = request1.directory + File.separator + request1.fileName;
                            if (new File(path).exists()) {
                                request1.fileName = DownloadWorker.generateUniqueName(request1.fileName);
                                path = request1.directory + File.separator + request1.fileName;
                            }
                        }

                        File file = new File(path);
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        // A fresh download starts from an empty file, so bytes from an older,
                        // longer copy do not survive past the new end.
                        if (worker.task.rangeStart == 0 && file.exists()) {
                            file.delete();
                        }
                        // The chosen path is stored so a later resume writes to the same file.
                        if (worker.task.path == null) {
                            worker.task.path = file.getAbsolutePath();
                        }
                        randomAccessFile = new RandomAccessFile(file, "rwd");
                        fileChannel = randomAccessFile.getChannel();
                        // Writes land from rangeStart onward. A negative length makes map throw,
                        // and the catch then records state 3.
                        MappedByteBuffer inBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, worker.task.rangeStart, length);
                        // State is 1 while bytes stream and 4 once the stream ends.
                        worker.updateState(1);
                        byte[] byteArr = new byte[1024];
                        int byteNum;
                        is = response.g.c().d();
                        while ((byteNum = is.read(byteArr)) != -1) {
                            inBuffer.put(byteArr, 0, byteNum);
                        }
                        worker.updateState(4);

                    } catch (Exception e) {
                        // a cancelled task keeps its state
                        if (worker.task.state != 2) {
                            worker.updateState(3);
                        }
                    } finally {
                        // Closes stream, then channel, then file. A close that throws propagates
                        // out of this callback.
                        if (is != null) {
                            is.close();
                        }
                        if (fileChannel != null) {
                            fileChannel.close();
                        }
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                    }
                }

                @Override
                public void a() {
                    // A request-level failure marks the task as state 3.
                    worker.updateState(3);
                }
            });
        }
    }

    /**
     * Cancels the worker registered under taskId. An unknown id, or a worker with no request
     * started, is ignored.
     */
    public static final class CancelTask implements Runnable {

        private long taskId;
        private DownloadScheduler scheduler;
        private boolean deleteRecord;

        public CancelTask(long taskId, DownloadScheduler scheduler) {
            this.taskId = taskId;
            this.deleteRecord = true;
            this.scheduler = scheduler;
        }

        @Override
        public void run() {
            DownloadWorker worker = scheduler.tasks.get(taskId);
            if (worker == null) {
                return;
            }
            boolean deleteRecord = this.deleteRecord;
            if (worker.call != null) {
                worker.call.b();
                worker.task.lastUpdate = System.currentTimeMillis();
                // A forced dispatch sends the last progress at once, bypassing the one-second
                // throttle.
                ProgressDispatcher.dispatch(worker.task, true);
                // State 2 makes the download callback's failure path keep this state instead of
                // setting 3.
                worker.updateState(2);
                // The constructor always sets deleteRecord to true, so the database is updated.
                if (deleteRecord) {
                    DownloadDatabase.update(worker.task);
                }
            }
        }
    }

}
