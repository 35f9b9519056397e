package com.uc.base.image.core;

import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.d.a.c.c.n;
import com.d.a.c.c.o;
import com.d.a.c.c.r;
import com.d.a.c.c.u;
import com.d.a.c.c.w;

import java.util.Locale;

public final class ApkUriLoader<Data> extends w {

    private final UriFactory factory;

    public ApkUriLoader(UriFactory factory) {
        super(factory);
        this.factory = factory;
    }

    @Override
    public final boolean b(Uri model) {
        if (model.getScheme().equals("file")) {
            return isApkPath(model.toString());
        }
        return false;
    }

    // Checks whether a file:// string ends with the .apk extension.
    public static boolean isApkPath(String apkPath) {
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
    public final n.a_2<ApplicationInfo> a(Uri model) {
        // The cache key wraps the Uri itself.
        return new n.a_2<>(new com.d.a.h.b_2(model), this.factory.a(model));
    }

    public static final class UriFactory implements w.b_2<ApplicationInfo>, o<Uri, ApplicationInfo> {
        @Override
        public final com.d.a.c.a.b_2<ApplicationInfo> a(Uri data) {
            return new ApkDataFetcher(data);
        }

        @Override
        public final n<Uri, ApplicationInfo> a(r multiFactory) {
            return new ApkUriLoader(this);
        }
    }

    public static final class StringFactory implements o<String, ApplicationInfo> {
        @Override
        public final n<String, ApplicationInfo> a(r multiFactory) {
            // String models delegate to the Uri loader, but only when isApkPath accepts the
            // string.
            return new u(multiFactory.a(Uri.class, ApplicationInfo.class)) {
                @Override
                public final boolean a(String model) {
                    return ApkUriLoader.isApkPath(model);
                }

                @Override
                public final boolean a(Object model) {
                    return ApkUriLoader.isApkPath((String) model);
                }
            };
        }
    }
}
