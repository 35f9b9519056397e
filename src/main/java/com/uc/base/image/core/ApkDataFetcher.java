package com.uc.base.image.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.dorrorex.util.AppContext;
import com.uc.base.image.log.Log;

public final class ApkDataFetcher implements DataFetcher<ApplicationInfo> {
    private final String fileScheme = "file://";
    private String path;
    private volatile boolean cancelled;

    public ApkDataFetcher(Uri uri) {
        String uriStr = uri.toString();
        if (uriStr.startsWith(this.fileScheme)) {
            this.path = uriStr.substring(this.fileScheme.length());
        }
    }

    @Override
    public final void loadData(Priority priority, DataCallback<? super ApplicationInfo> callback) {
        if (cancelled || TextUtils.isEmpty(path)) {
            callback.onDataReady(null);
            return;
        }
        ApplicationInfo appInfo = null;
        PackageInfo pkgInfo;
        try {
            pkgInfo = AppContext.appContext.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            Log.info("Failed to load data for apk path", e);
            callback.onLoadFailed(e);
            return;
        }
        if (pkgInfo != null) {
            appInfo = pkgInfo.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon later resolve the icon from
            // this file rather than from an installed package.
            appInfo.publicSourceDir = appInfo.sourceDir = path;
        }
        callback.onDataReady(appInfo);
    }

    @Override
    public final void cleanup() {
    }

    @Override
    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final Class<ApplicationInfo> getDataClass() {
        return ApplicationInfo.class;
    }

    @Override
    public final DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
