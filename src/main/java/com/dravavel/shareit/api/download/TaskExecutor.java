/*
 * Downloads a task's file over HTTP into the task's directory. It writes to a temporary file first
 * and renames it to the final name only after the full declared length has arrived. Progress,
 * finish and failure go to the given listener, and a cancelled task has both its temporary and
 * final files removed. prepareFile creates the folder, rejects names that resolve outside it, and
 * clears any old file with the same name.
 */
package com.dravavel.shareit.api.download;

import com.dravavel.shareit.api.channel.TransferListener;
import com.dravavel.shareit.api.entity.ShareRecord;
import com.dravavel.shareit.api.error.ApiException;
import com.dravavel.shareit.api.server.DefaultHttpConnector;
import com.dravavel.shareit.api.server.HttpConnector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class TaskExecutor {

    /**
     * One connector shared by all executor instances.
     */
    protected static HttpConnector httpClient = new DefaultHttpConnector();

    @SuppressWarnings("SameParameterValue")
    static TaskExecutor create(Class<? extends ShareRecord> taskType) {
        if (taskType == ShareRecord.ItemShareRecord.class) {
            return new HttpTaskExecutor();
        }
        throw new IllegalArgumentException("can not support record class type:" + taskType.getName());
    }

    public static File prepareFile(File rootDir, String name) {
        // A plain file where the folder should be is deleted so that mkdirs can create the
        // directory.
        if (rootDir.isFile()) {
            //noinspection ResultOfMethodCallIgnored
            rootDir.delete();
        }
        if (!rootDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            rootDir.mkdirs();
        }
        File f = new File(rootDir, name);
        try {
            // Canonical paths resolve .. segments, so a name such as ../x lands outside base and
            // is rejected. The trailing separator stops a sibling such as /a/dl2/x from passing as
            // a prefix match of /a/dl.
            String base = rootDir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            if (!f.getCanonicalPath().startsWith(base)) {
                throw new IllegalArgumentException("invalid file name: " + name);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("invalid file name: " + name, e);
        }
        // A leftover file with the same name is deleted so the download starts from empty.
        if (f.exists()) {
            //noinspection ResultOfMethodCallIgnored
            f.delete();
        }
        return f;
    }

    public abstract void execute(DownloadTask task, TransferListener listener);

    public static final class HttpTaskExecutor extends TaskExecutor {
        @Override
        public final void execute(DownloadTask task, TransferListener listener) {
            // onStart is sent even for a task that is already cancelled; that task then fails at
            // once with an ApiException.
            listener.onStart(task);
            if (task.isCancelled()) {
                listener.onFailed(task, new ApiException("task cancel"));
                return;
            }
            File targetFile;
            File tempFile;
            try {
                targetFile = prepareFile(task.directory, task.fileName);
                // Data is written to name.tmp, so a partial download never sits under the final
                // name.
                tempFile = prepareFile(task.directory, task.fileName + ".tmp");
            } catch (IllegalArgumentException e) {
                // prepareFile's IllegalArgumentException for a name outside the directory is
                // reported as a failure instead of being thrown.
                listener.onFailed(task, e);
                return;
            }

            try {
                HttpConnector.RangeRequest rq = httpClient.resolve(task.url);
                HttpConnector.ResponseBody rb = httpClient.request(rq);
                // A null response counts as status -1, so it fails the same way as any non-200
                // code.
                int status = rb != null ? rb.getStatusCode() : -1;
                if (status != 200) {
                    throw new IOException("file request error!");
                }

                long fileSize = rb.getLength();
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile));
                InputStream in = rb.getStream();
                long deal = 0;
                try {
                    byte[] buffer = new byte[8192];
                    // Reading stops on cancellation, at end of stream, or when the declared length
                    // is reached. For example, with a length of 20000 and reads that fill the
                    // buffer, progress reports 8192, then 16384, then 20000.
                    while (!task.isCancelled() && deal < fileSize) {
                        int readCount = in.read(buffer);
                        if (readCount == -1) {
                            break;
                        }
                        out.write(buffer, 0, readCount);
                        deal += readCount;
                        listener.onProgress(task, deal, fileSize);
                    }
                    if (task.isCancelled()) {
                        // A cancelled task reports failure here and returns; the finally blocks
                        // still close the output and then delete both files.
                        listener.onFailed(task, new ApiException("task cancel"));
                        return;
                    }
                } finally {
                    rq.send();
                    // The output is flushed and closed whatever happened in the loop.
                    out.flush();
                    out.close();
                }
                // A zero or negative length skips the loop and is treated as incomplete, as is
                // receiving fewer bytes than declared.
                if (fileSize <= 0 || deal < fileSize) {
                    throw new IOException("file incomplete error!");
                }

                if (tempFile.renameTo(targetFile) && targetFile.exists()) {
                    // onFinished is sent only when the rename succeeds and the final file exists.
                    listener.onFinished(task);
                }
            } catch (Exception e) {
                // Any error, including the IOException from the status or length checks, becomes
                // an onFailed call.
                listener.onFailed(task, e);
            } finally {
                // Files are removed only for cancelled tasks. A failed, uncancelled download
                // leaves its .tmp file until the next prepareFile for that name deletes it.
                if (task.isCancelled()) {
                    //noinspection ResultOfMethodCallIgnored
                    targetFile.delete();
                    //noinspection ResultOfMethodCallIgnored
                    tempFile.delete();
                }
            }
        }
    }

}
