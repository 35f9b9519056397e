/*
 * Cancels a download in the shared DownloadManager when the progress dialog's Cancel button fires.
 * It holds the task id assigned at start and hands a cancel job for that id to the scheduler's
 * executor.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import com.dorrorex.network.download.task.DownloadManager;
import com.dorrorex.network.download.task.DownloadScheduler;

final class CancelDownloadAction
  implements ShareDownloader.CancelListener
{
  final long taskId;
  final ShareDownloader downloader;

  CancelDownloadAction(ShareDownloader downloader, long taskId)
  {
    this.downloader = downloader;
    this.taskId = taskId;
  }

  @Override
  public final void onCancel()
  {
    DownloadManager manager = DownloadManager.getInstance();
    long id = taskId;
    DownloadScheduler scheduler = manager.scheduler;
    DownloadScheduler.CancelTask cancelTask = new DownloadScheduler.CancelTask(id, scheduler);
    // The cancel runs on the scheduler's executor rather than on the caller's thread, which here
    // is the UI click handler.
    scheduler.executor.execute(cancelTask);
  }
}
