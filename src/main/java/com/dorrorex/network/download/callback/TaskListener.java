package com.dorrorex.network.download.callback;

import com.dorrorex.network.download.database.entity.DownloadTask;

/**
 * 任务监听 用于通知外部任务的状态变化
 */
public interface TaskListener {
    /**
     * 状态改变通知
     *
     * @param state        当前状态
     * @param downloadTask 任务信息
     */
    void onStateChanged(int state, DownloadTask downloadTask);

    /**
     * 任务下载进度
     *
     * @param downloadSize 已下载长度
     * @param totalSize    总长度
     */
    void onProgress2(long downloadSize, long totalSize);
}
