/*
 * Routes URIs and strings that name a local .apk file to ApkDataFetcher so the archive's
 * ApplicationInfo can be loaded. UriFactory has two roles: it builds the loader and also makes
 * fetchers for the UriLoader base class, and the loader hands its factory back to build each
 * fetcher. StringFactory wraps whatever Uri-to-ApplicationInfo loader the registry provides in a
 * StringLoader that accepts only strings isApkPath approves.
 */
package com.uc.base.image.core;

import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.StringLoader;
import com.bumptech.glide.load.model.UriLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.util.Locale;

public final class ApkUriLoader extends UriLoader<ApplicationInfo> {

    private final UriFactory factory;

    public ApkUriLoader(UriFactory factory) {
        super(factory);
        this.factory = factory;
    }

    @Override
    public final boolean handles(Uri model) {
        // Only file URIs are considered; the extension test then runs on the whole URI string.
        if (model.getScheme().equals("file")) {
            return isApkPath(model.toString());
        }
        return false;
    }

    // Checks whether a file:// string ends with the .apk extension.
    public static boolean isApkPath(String apkPath) {
        // Strings no longer than the seven-character prefix, or with no dot at all, are rejected
        // before any substring is taken, so both substring calls stay in range.
        if (apkPath.length() <= "file://".length() || apkPath.lastIndexOf(46) == -1) {
            return false;
        }
        String pathUri = apkPath.substring("file://".length());
        String ext = pathUri.substring(pathUri.lastIndexOf(46));
        if (".apk".equals(ext.toLowerCase(Locale.getDefault()))) {
            return true;
        }
        return false;
    }

    @Override
    public final LoadData<ApplicationInfo> buildLoadData(Uri model, int width, int height, Options options) {
        // The URI itself is the cache key, and each load gets a new fetcher from the factory.
        return new LoadData<>(new ObjectKey(model), this.factory.build(model));
    }

    public static final class UriFactory implements UriLoader.LocalUriFetcherFactory<ApplicationInfo>, ModelLoaderFactory<Uri, ApplicationInfo> {
        @Override
        public final DataFetcher<ApplicationInfo> build(Uri data) {
            return new ApkDataFetcher(data);
        }

        @Override
        public final ModelLoader<Uri, ApplicationInfo> build(MultiModelLoaderFactory multiFactory) {
            return new ApkUriLoader(this);
        }

        @Override
        public final void teardown() {
        }
    }

    public static final class StringFactory implements ModelLoaderFactory<String, ApplicationInfo> {
        @Override
        public final ModelLoader<String, ApplicationInfo> build(MultiModelLoaderFactory multiFactory) {
            return new StringLoader<ApplicationInfo>(multiFactory.build(Uri.class, ApplicationInfo.class)) {
                @Override
                public final boolean handles(String model) {
                    return ApkUriLoader.isApkPath(model);
                }
            };
        }

        @Override
        public final void teardown() {
        }
    }
}
