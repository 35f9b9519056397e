/*
 * Callbacks for a DownloadTask's lifecycle: start, progress as finished out of total, completion,
 * and failure with its error.
 */
package com.dravavel.shareit.api.channel;

import com.dravavel.shareit.api.download.DownloadTask;

public interface TransferListener {

    void onStart(DownloadTask downloadTask);

    void onProgress(DownloadTask downloadTask, long finished, long total);

    void onFinished(DownloadTask downloadTask);

    void onFailed(DownloadTask downloadTask, Exception error);
}
