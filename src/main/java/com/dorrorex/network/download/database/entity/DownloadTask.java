package com.dorrorex.network.download.database.entity;

import com.dorrorex.network.download.task.DownloadRequest;

/**
 * One download, kept in the DOWNLOAD_TASK table by DownloadTaskDao. range is the byte offset a
 * resumed download starts from, downloadSize the bytes held so far, endTime the last state change.
 * request is not stored.
 */
public class DownloadTask {
    public Long id;
    public String url;
    public String path;
    public int state;
    public String error;
    public long range;
    public long totalSize;
    public long downloadSize;
    public long startTime;
    public long endTime;

    public DownloadRequest request;

    public DownloadTask() {
    }

    public DownloadTask(Long id, String url, String path, int state, String error, long range,
                        long totalSize, long downloadSize, long startTime, long endTime) {
        this.id = id;
        this.url = url;
        this.path = path;
        this.state = state;
        this.error = error;
        this.range = range;
        this.totalSize = totalSize;
        this.downloadSize = downloadSize;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setId(long id) {
        this.id = id;
    }
}
