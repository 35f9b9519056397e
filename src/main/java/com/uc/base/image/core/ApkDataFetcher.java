package com.uc.base.image.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.d.a.g_2;
import com.uc.base.image.log.Log;
import com.uc.common.util.app.ContextHolder;

/**
 * Reads package info from an APK file on disk so its icon can be decoded.
 */
public final class ApkDataFetcher implements com.d.a.c.a.b_2<ApplicationInfo> {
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
    public final void a(g_2 priority, com.d.a.c.a.b_2.a_2 callback) {
        // Cancellation is only seen here, before the archive is read.
        if (cancelled || TextUtils.isEmpty(path)) {
            callback.a((Object) null);
            return;
        }
        ApplicationInfo appInfo = null;
        PackageInfo pkgInfo;
        try {
            pkgInfo = ContextHolder.appContext.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            Log.info("Failed to load data for apk path", e);
            callback.a(e);
            return;
        }
        if (pkgInfo != null) {
            appInfo = pkgInfo.applicationInfo;
            // Points both source dirs at the archive so resources, including the icon, are read
            // from the file itself. An unparsable archive yields null.
            appInfo.publicSourceDir = appInfo.sourceDir = path;
        }
        callback.a(appInfo);
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
        cancelled = true;
    }

    @Override
    public final Class<ApplicationInfo> d() {
        return ApplicationInfo.class;
    }

    @Override
    public final com.d.a.c.a_2 c() {
        return com.d.a.c.a_2.RESOURCE_DISK_CACHE;
    }
}
