/*
 * Defines the per-content-type actions of the status play screen, implemented by PgcAction and
 * UgcAction: share, download, two permission checks that report loaded items, exposure and
 * favorite reports, and whether download is offered.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.action;

import android.app.Activity;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.StatusPlayPresenter;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.ShareDownloader;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.WhatsAppShare;

public interface PlayAction {

    void share(Activity activity, StatusItem item, WhatsAppShare.ShareCallback callback);

    void download(Activity activity, StatusItem item, ShareDownloader.DownloadListener listener);

    void checkPermission(StatusPlayPresenter.LoadCallback callback);

    void checkPermissionSilently(StatusPlayPresenter.LoadCallback callback);

    void reportExposure(StatusItem item);

    void addFavorite(StatusItem item);

    void removeFavorite(StatusItem item);

    /**
     * PgcAction answers true, UgcAction false.
     */
    boolean supportsDownload();
}
