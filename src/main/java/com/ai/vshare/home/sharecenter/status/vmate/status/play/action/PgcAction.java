/*
 * Handles play-screen actions for "pgc" content. Sharing goes to WhatsAppShare and then sends page
 * and share-click stats. Downloading first scans existing DownloadManager tasks for the item and,
 * if none blocks it, starts ShareDownloader and reports stats. Both permission checks load the
 * item list through StatusRepository and differ only in the flag they pass. Exposure and favorite
 * calls queue report tasks on ThreadPools rather than running them inline.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.action;

import android.app.Activity;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.ResultCallback;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.StatusRepository;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.StatusPlayPresenter;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.DetailedReportTask;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.Mp4ReportTask;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ShareDownloader;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ShareReportTask;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.WhatsAppShare;
import com.share.aio.R;
import com.dorrorex.network.download.database.entity.DownloadTask;
import com.dorrorex.network.download.task.DownloadManager;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.ToastUtils;

import java.io.File;

public final class PgcAction implements PlayAction {
    @Override
    public void share(Activity activity, StatusItem item, WhatsAppShare.ShareCallback callback) {
        String ogData = "1242.status_detail.0.0";
        // The page and click stats are sent once share returns, not on the result the callback
        // later reports.
        WhatsAppShare.share(activity, ogData, "pgc", item, callback);
        StatsReporter.reportPageEvent("1242.status_detail.share.0", "md5",
                StatsReporter.buildStatusKey(item), "content_type", "pgc");
        StatsReporter.reportShareClick("1");
    }

    @Override
    public void download(Activity activity, StatusItem item, ShareDownloader.DownloadListener listener) {
        // 避免重复下载
        DownloadManager.getInstance();
        // Tasks are looked up by the item's summary. A task in state 4 blocks the download only
        // while its file still exists, so a deleted file lets the item be downloaded again. A
        // blocked call shows the toast and returns before any stats are sent.
        for (DownloadTask task : DownloadManager.getTasks(item.getSummary())) {
            if (task != null && task.state == 4) {
                if (new File(task.path).exists()) {
                    ToastUtils.showToast(AppContext.appContext, R.string.already_download, 0);
                    return;
                }
            }
        }

        ShareDownloader downloader = ShareDownloader.ShareDownloaderHolder.getInstance();
        downloader.startDownload(activity, item, listener, "1");
        // Download stats are sent right after startDownload returns, not when the download
        // finishes.
        StatsReporter.reportVideoDownload(StatsReporter.buildStatusKey(item));
        StatsReporter.reportPageEvent("1242.status_detail.download.0", "md5",
                StatsReporter.buildStatusKey(item), "content_type", "pgc");
    }

    @Override
    public void checkPermission(final StatusPlayPresenter.LoadCallback callback) {
        // The callback receives the repository's item list as read when the result arrives, so on
        // failure it still gets whatever items the repository already holds.
        StatusRepository.RepositoryHolder.getInstance().loadStatuses(new ResultCallback() {
            @Override
            public void onResult(boolean isSucceed) {
                callback.onLoaded(isSucceed, StatusRepository.RepositoryHolder.getInstance().getItems());
            }
        }, true);
    }

    @Override
    public void checkPermissionSilently(final StatusPlayPresenter.LoadCallback callback) {
        // Same as checkPermission except that false is passed to loadStatuses.
        StatusRepository.RepositoryHolder.getInstance().loadStatuses(new ResultCallback() {
            @Override
            public void onResult(boolean isSucceed) {
                callback.onLoaded(isSucceed, StatusRepository.RepositoryHolder.getInstance().getItems());
            }
        }, false);
    }

    @Override
    public boolean supportsDownload() {
        // UgcAction returns false here, although its download still saves to the gallery.
        return true;
    }

    @Override
    public void reportExposure(StatusItem item) {
        // The like report runs on ThreadPools. The like stat is sent straight away, without waiting
        // for it.
        ShareReportTask task = new ShareReportTask(item);
        ThreadPools.execute(task);
        // Same like stat as UgcAction, tagged "pgc" instead of "ugc".
        StatsReporter.reportStatusLike(StatsReporter.buildStatusKey(item), "pgc");
    }

    @Override
    public void addFavorite(StatusItem item) {
        // A null item sends nothing. Adding (play start) sends Mp4ReportTask, removing (play end)
        // sends DetailedReportTask.
        if (item == null) {
            return;
        }
        if (item != null) {
            Mp4ReportTask task = new Mp4ReportTask(item);
            ThreadPools.execute(task);
        }
    }

    @Override
    public void removeFavorite(StatusItem item) {
        // As in addFavorite, a null item queues no task.
        if (item == null) {
            return;
        }
        if (item != null) {
            DetailedReportTask task = new DetailedReportTask(item);
            ThreadPools.execute(task);
        }
    }
}
