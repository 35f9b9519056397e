/*
 * Receives download progress and state changes for one status download started by ShareDownloader
 * and drives its progress dialog, caller callback and statistics. Progress becomes a percentage
 * written into the dialog on the main thread. Failure, finish and cancel each send a "download"
 * stat event, using the start time recorded under "downloadStatusStart"+taskId. Finish also marks
 * the new-file flags, refreshes the home tabs and asks the media scanner to index the file.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import android.app.Activity;
import android.app.Dialog;

import com.ai.vshare.home.HomeActivity;
import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.network.download.callback.TaskListener;
import com.dorrorex.network.download.database.entity.DownloadTask;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.MediaStoreHelper;
import com.uc.a.a.thread.HandlerDispatcher;

import java.io.File;

final class DownloadStateListener
  implements TaskListener
{
  final Activity activity;
  final long taskId;
  final String pos;
  final Dialog dialog;
  final ShareDownloader downloader;
  final ShareDownloader.DownloadListener listener;

  DownloadStateListener(ShareDownloader downloader, ShareDownloader.DownloadListener listener, Dialog dialog, long taskId, String pos, Activity activity)
  {
    this.downloader = downloader;
    this.listener = listener;
    this.dialog = dialog;
    this.taskId = taskId;
    this.pos= pos;
    this.activity = activity;
  }

  @Override
  public final void onProgress2(long bytesRead, long totalBytes)
  {
    // An unknown total of 0 stops here, which also avoids dividing by zero below.
    if (totalBytes == 0L) {
      return;
    }

    // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives 51200/2048 =
    // 25.
    int progress = (int)(100L * bytesRead / totalBytes);
    if (dialog != null)
    {
      ProgressUpdater updater = new ProgressUpdater(downloader, dialog, progress);
      // Dialog views may only be touched on the main thread, so updates from a worker are posted
      // there.
      if (!HandlerDispatcher.isMainThread()) {
        HandlerDispatcher.postToThread(2, updater);
      }
      else
      {
        updater.run();
      }
    }

    StringBuilder localStringBuilder = new StringBuilder("onProgress() called with: bytesRead = [").append(bytesRead).append("], totalBytes = [");

    localStringBuilder.append(totalBytes).append("]");
  }

  @Override
  public final void onStateChanged(int state, final DownloadTask task)
  {
    // 3: failed, 4: finished, 2: canceled
    if (state == 3) {
      // The listener call and the dismiss are posted to the main thread. The dismiss is wrapped
      // because it can throw if the activity's window is already gone.
      ThreadPools.postToMain(new Runnable()
      {
        @Override
        public final void run()
                {
                  listener.onFailed();
                  if (dialog != null) {
                    try {
                      dialog.dismiss();
                    }
                    catch (Exception exception) {
                    }
                  }
                }
      });

      // The elapsed time is measured from the start recorded by ShareDownloader; the event is sent
      // only when it is positive, with dtime in whole seconds, for example 4500 ms gives "4".
      long dtime = CommonUtils.getElapsedTime("downloadStatusStart" + taskId, System.currentTimeMillis());
      if (dtime > 0L) {
        String spendTime = String.valueOf(dtime / 1000L);
        String pos = this.pos;
        String size = String.valueOf(task.totalSize);
        StatEvent.Builder event = StatsReporter.newStatusBuilder();
        event.module = "download";
        event.action = "failed";
        event.addParam("pos", pos).addParam("size", size).addParam("dtime", spendTime).build();
        StatReceiver.flush();
      }
      return;
    }
    if (state == 4) {
      ThreadPools.postToMain(new Runnable()
      {
        @Override
        public final void run()
        {
          if (dialog != null)
          {
            // The bar is set to 100% before the dialog closes, even if the last progress callback
            // reported less.
            ProgressUpdater updater = new ProgressUpdater(downloader, dialog, 100);
            if (!HandlerDispatcher.isMainThread())
              HandlerDispatcher.postToThread(2, updater);
            else
              updater.run();
          }
          listener.onSaved(task.path);


          if (dialog != null) {
            try {
              dialog.dismiss();
            }
            catch (Exception exception) {
            }
          }

          // These preference flags tell other screens that a newly downloaded file exists.
          SettingsPrefs.putBoolean("key_has_download_new_file", true);
          SettingsPrefs.putBoolean("key_need_show_slidingtab_new_file", true);

          if ((activity instanceof HomeActivity)) {
            ((HomeActivity)activity).refreshSlidingTabs();
          }
        }
      });
      // Scanning makes the saved file visible to media apps; it runs on the listener's thread, not
      // inside the posted runnable.
      MediaStoreHelper.scanFile(AppContext.appContext, new File(task.path));
      long dtime = CommonUtils.getElapsedTime("downloadStatusStart" + taskId, System.currentTimeMillis());
      if (dtime > 0L) {
        String spendTime = String.valueOf(dtime / 1000L);
        String pos = this.pos;
        String size = String.valueOf(task.totalSize);
        StatEvent.Builder event = StatsReporter.newStatusBuilder();
        event.module = "download";
        event.action = "success";
        event.addParam("pos", pos).addParam("dtime", spendTime).addParam("size", size).build();
        StatReceiver.flush();
      }

    }
    else if (state == 2) {
      long dtime = CommonUtils.getElapsedTime("downloadStatusStart" + taskId, System.currentTimeMillis());
      if (dtime > 0L) {
        String spendTime = String.valueOf(dtime / 1000L);
        String pos = this.pos;
        String size = String.valueOf(task.totalSize);
        StatEvent.Builder event = StatsReporter.newStatusBuilder();
        event.module = "download";
        event.action = "cancel";
        event.addParam("pos", pos).addParam("size", size).addParam("dtime", spendTime).build();
        StatReceiver.flush();
      }
    }
  }
}
