/*
 * Handles play-screen actions for "ugc" content. Sharing matches PgcAction apart from the "ugc"
 * tag. Downloading saves the item to the gallery with no duplicate check. Item lists come from
 * WhatsAppStatusLoader, on the silent check only, and the favorite calls do nothing.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.action;

import android.app.Activity;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.ResultCallback;
import com.ai.vshare.home.sharecenter.status.vmate.status.data.WhatsAppStatusLoader;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.StatusPlayPresenter;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ShareDownloader;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.WhatsAppShare;

public final class UgcAction implements PlayAction {
    @Override
    public void share(Activity activity, StatusItem item, WhatsAppShare.ShareCallback callback) {
        String ogData = "1242.status_detail.0.0";
        WhatsAppShare.share(activity, ogData, "ugc", item, callback);
        StatsReporter.reportPageEvent("1242.status_detail.share.0", "md5",
                StatsReporter.buildStatusKey(item), "content_type", "ugc");
        StatsReporter.reportShareClick("1");
    }

    @Override
    public void download(Activity activity, StatusItem item, ShareDownloader.DownloadListener listener) {
        ShareDownloader downloader = ShareDownloader.ShareDownloaderHolder.getInstance();
        // Each call saves again: unlike PgcAction there is no scan of existing download tasks, and
        // the stats follow straight after.
        downloader.saveToGallery(item);
        StatsReporter.reportVideoDownload(StatsReporter.buildStatusKey(item));
        StatsReporter.reportPageEvent("1242.status_detail.download.0", "md5",
                StatsReporter.buildStatusKey(item), "content_type", "ugc");
    }

    @Override
    public void checkPermission(StatusPlayPresenter.LoadCallback callback) {
        // Reports failure with a null list at once, without loading anything, so callers must
        // handle a null item list.
        callback.onLoaded(false, null);
    }

    @Override
    public void checkPermissionSilently(final StatusPlayPresenter.LoadCallback callback) {
        WhatsAppStatusLoader loader = WhatsAppStatusLoader.LoaderHolder.getInstance();
        loader.refresh(new ResultCallback() {
            @Override
            public void onResult(boolean isSucceed) {
                // The list is the loader's statuses field as read when refresh reports back, and
                // it is passed whether or not the refresh succeeded.
                callback.onLoaded(isSucceed, WhatsAppStatusLoader.LoaderHolder.getInstance().statuses);
            }
        });
    }

    @Override
    public boolean supportsDownload() {
        return false;
    }

    @Override
    public void reportExposure(StatusItem item) {
        // Only the like stat is sent; no ShareReportTask is queued as in PgcAction.
        StatsReporter.reportStatusLike(StatsReporter.buildStatusKey(item), "ugc");
    }

    @Override
    public void addFavorite(StatusItem item) {
        // nothing to do
    }

    @Override
    public void removeFavorite(StatusItem item) {
        // nothing to do
    }
}
