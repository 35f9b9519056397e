/*
 * Ties one DownloadTask to its OkHttp Call and provides the helpers DownloadScheduler uses on it:
 * moving the task to a new state, choosing a file name from a response, and finding a free name in
 * a directory. The scheduler sets call directly after construction.
 */
package com.dorrorex.network.download.task;

import android.text.TextUtils;

import com.dorrorex.network.download.callback.DownloadTaskNotifier;
import com.dorrorex.network.download.database.DownloadDatabase;
import com.dorrorex.network.download.database.entity.DownloadTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

final class DownloadWorker {

    DownloadTask task;
    Call call;

    DownloadWorker(DownloadTask task) {
        this.task = task;
    }

    /**
     * Sets the state, stamps endTime only for states 4, 2 and 3, stores the row, then notifies
     * listeners.
     */
    final void updateState(int state) {
        task.state = state;
        // 4 = downloaded, 2 = cancelled, 3 = failed or paused
        if (state == 4
                || state == 2
                || state == 3) {
            task.endTime = System.currentTimeMillis();
        }
        // The row is written before listeners are told, so it already holds the new state when
        // they run.
        DownloadDatabase.update(task);
        DownloadTaskNotifier.notifyStateChanged(task, state);
    }

    final String resolveFileName(Response response) {
        // Uses the Content-Disposition text after filename= when it is present: URL-decoded as
        // UTF-8, quotes removed, and only the part after the last / or \ kept. Example:
        // filename="dir%2Fa%20b.txt" decodes to dir/a b.txt and ends as a b.txt. Without it, the
        // last segment of the URL path is used.
        String fileName = response.header("Content-Disposition");
        if (fileName == null || fileName.length() <= 0 || !fileName.contains("filename=")) {
            try {
                fileName = new URL(task.url).getPath();
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            } catch (MalformedURLException e) {
            }
        } else {
            try {
                fileName = URLDecoder.decode(fileName.substring(fileName.indexOf("filename=") + 9), "utf-8");
                fileName = fileName.replaceAll("\"", "");
                fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
            } catch (UnsupportedEncodingException e) {
            } catch (IllegalArgumentException e) {
                // A malformed % escape makes decode throw, and the name then falls back to a
                // random UUID below.
                fileName = null;
            }
        }
        // The names . and .. would point at the directory or its parent, so they are discarded.
        if (".".equals(fileName) || "..".equals(fileName)) {
            fileName = null;
        }
        if (android.text.TextUtils.isEmpty(fileName)) {
            // Also covers a URL ending in /, whose last segment is empty.
            fileName = UUID.randomUUID().toString();
        }
        return fileName;
    }

    /**
     * Inserts "_1" before the extension until no such file exists in directory: a.txt, a_1.txt,
     * a_1_1.txt. A leading or trailing dot is not an extension, so ".cfg" becomes ".cfg_1". Empty
     * input is returned unchanged.
     */
    static String generateUniqueName(String directory, String path) {
        String newName = path;
        while (!TextUtils.isEmpty(newName)) {
            String extension = "";
            String baseName = newName;
            int dotIndex = newName.lastIndexOf('.');
            if (dotIndex > 0 && dotIndex != newName.length() - 1) {
                extension = newName.substring(dotIndex);
                baseName = newName.substring(0, dotIndex);
            }
            newName = baseName + "_1" + extension;
            if (!new File(directory, newName).exists()) {
                return newName;
            }
        }
        return newName;
    }
}
