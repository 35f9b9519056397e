/*
 * Runs downloads over OkHttp and writes them to disk. StartTask stores the task row and registers
 * its listener. It keeps a DownloadWorker in the shared tasks map under the task id, then enqueues
 * a GET whose body is wrapped in ProgressBody, so every read updates downloadSize and goes through
 * ProgressDispatcher. The response is copied into a memory-mapped region of the target file
 * starting at the resume offset, and the state moves to 1 and then 4, or to 3 on error. CancelTask
 * finds the worker by id, sets state 2 and cancels its call. It does nothing before StartTask has
 * stored the worker and set its call.
 */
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DownloadScheduler {

    /**
     * Cached thread pool exposed to callers; the Runnables below do not use it themselves.
     */
    public ExecutorService executor;
    /**
     * Concurrent map, so StartTask's put and CancelTask's get need no extra locking.
     */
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
            // Stamped before the insert so the stored row carries the start time.
            task.startTime = System.currentTimeMillis();
            DownloadDatabase.insert(task);
            task.state = 0;
            if (listener != null) {
                // Registered before the request is made, so the listener can receive every
                // progress and state notice.
                DownloadTaskNotifier.register(task.id, listener);
            }
            final DownloadWorker worker = new DownloadWorker(task);
            scheduler.tasks.put(task.id, worker);

            // A client is built per task so its interceptor can capture this worker.
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    Response.Builder responseBuilder = originalResponse.newBuilder();
                    responseBuilder.body(new ProgressBody(originalResponse.body(), new ProgressBody.ProgressListener() {
                        @Override
                        public void onProgress(long bytesReaded, boolean done) {
                            // Counted bytes cover only this response, so the resume offset is
                            // added: range 1000 plus 500 bytes read gives downloadSize 1500.
                            worker.task.downloadSize = bytesReaded + worker.task.range;
                            ProgressDispatcher.dispatch(worker.task, done);
                        }
                    }));
                    return responseBuilder.build();
                }
            });
            OkHttpClient client = clientBuilder.build();
            // Identity encoding keeps OkHttp from decompressing transparently, so contentLength
            // and the bytes read match the bytes stored in the file.
            Request.Builder builder = new Request.Builder().method("GET", null)
                    .url(task.url).header("Accept-Encoding", "identity");
            // Resumes only when range is positive; a zero start fetches the whole file.
            if (task.range > 0) {
                // Example: range 1000 sends bytes=1000-, which asks for the rest of the file from
                // byte 1000.
                builder.header("RANGE", "bytes=" + task.range + "-");
            }
            // The call is stored on the worker before it is enqueued, so CancelTask can reach it.
            worker.call = client.newCall(builder.build());
            worker.call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    RandomAccessFile randomAccessFile = null;
                    FileChannel fileChannel = null;
                    InputStream is = null;
                    try {
                        // Example: range 1000 and a remaining length of 4000 give totalSize 5000.
                        // contentLength is -1 when the server sends no length.
                        long length = response.body().contentLength();
                        worker.task.totalSize = worker.task.range + length;
                        String path = worker.task.path;
                        // A name is derived only for a task that has no path but does have a
                        // request. It is the given or resolved file name in the request directory,
                        // renamed with generateUniqueName if that file exists. With neither a path
                        // nor a request, building the File fails and the catch records state 3.
                        if (android.text.TextUtils.isEmpty(path) && worker.task.request != null) {
                            DownloadRequest request1 = worker.task.request;
                            if (request1.fileName == null) {
                                request1.fileName = worker.resolveFileName(response);
                            }
                            path = request1.directory + File.separator + request1.fileName;
                            if (new File(path).exists()) {
                                request1.fileName = DownloadWorker.generateUniqueName(request1.directory, request1.fileName);
                                path = request1.directory + File.separator + request1.fileName;
                            }
                        }

                        File file = new File(path);
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        // A fresh download (range 0) removes any old file so stale bytes past the
                        // new length do not remain; a resume keeps the bytes before range.
                        if (worker.task.range == 0 && file.exists()) {
                            file.delete();
                        }
                        // The chosen path is saved only when none was set, so a resumed task
                        // writes to the same file.
                        if (worker.task.path == null) {
                            worker.task.path = file.getAbsolutePath();
                        }
                        // In rwd mode each update to the file content is written through to the
                        // device.
                        randomAccessFile = new RandomAccessFile(file, "rwd");
                        fileChannel = randomAccessFile.getChannel();
                        // Writes land from range onward. A negative length makes map throw,
                        // and the catch then records state 3.
                        MappedByteBuffer inBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, worker.task.range, length);
                        // State 1 is reported only after the file is open and mapped.
                        worker.updateState(1);
                        byte[] byteArr = new byte[1024];
                        int byteNum;
                        is = response.body().source().inputStream();
                        // Each read also drives ProgressBody, which updates downloadSize and
                        // dispatches progress. A body longer than length overflows the mapped
                        // buffer, and the catch records state 3.
                        while ((byteNum = is.read(byteArr)) != -1) {
                            inBuffer.put(byteArr, 0, byteNum);
                        }
                        // Reached only when the stream ends without error.
                        worker.updateState(4);

                    } catch (Exception e) {
                        // a cancelled task keeps its state
                        if (worker.task.state != 2) {
                            worker.updateState(3);
                        }
                    } finally {
                        // Closes stream, then channel, then file, then the response body. A close
                        // that throws propagates out of this callback.
                        if (is != null) {
                            is.close();
                        }
                        if (fileChannel != null) {
                            fileChannel.close();
                        }
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                        response.body().close();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // A request-level failure marks the task as state 3; a cancelled task keeps
                    // its state.
                    if (worker.task.state != 2) {
                        worker.updateState(3);
                    }
                }
            });
        }
    }

    public static final class CancelTask implements Runnable {

        private long taskId;
        private DownloadScheduler scheduler;
        private boolean deleteRecord;

        public CancelTask(long taskId, DownloadScheduler scheduler) {
            this.taskId = taskId;
            // Always true from this constructor, so the row is rewritten after every cancel.
            this.deleteRecord = true;
            this.scheduler = scheduler;
        }

        @Override
        public void run() {
            DownloadWorker worker = scheduler.tasks.get(taskId);
            // An unknown id has nothing to cancel.
            if (worker == null) {
                return;
            }
            boolean deleteRecord = this.deleteRecord;
            // A worker whose call is not yet set is left untouched.
            if (worker.call != null) {
                worker.task.endTime = System.currentTimeMillis();
                // Forced, so the last progress is notified at once instead of waiting for the
                // one-second batch.
                ProgressDispatcher.dispatch(worker.task, true);
                // State 2 is set before the call is cancelled, so the download callback's failure
                // path keeps this state instead of setting 3.
                worker.updateState(2);
                worker.call.cancel();
                if (deleteRecord) {
                    DownloadDatabase.update(worker.task);
                }
            }
        }
    }

}
