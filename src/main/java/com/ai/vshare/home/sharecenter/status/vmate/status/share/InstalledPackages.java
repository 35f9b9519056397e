/*
 * Caches the list of installed packages so isInstalled can answer without querying PackageManager
 * each time. The first getInstance loads the list and registers a receiver for package add and
 * remove broadcasts. Each broadcast schedules a reload one second later, replacing any earlier
 * pending one. Reads and reloads share one lock, so a lookup never sees a half-replaced list.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;

import java.util.List;

public final class InstalledPackages {
    private static InstalledPackages instance;
    private static final Object lock;
    private static final Runnable refreshTask;
    /**
     * Null until the first successful load; lookups return not-found while it is null.
     */
    private static List<PackageInfo> packages;
    private static PackageChangeReceiver packageReceiver;

    static {
        lock = new Object();
        refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshPackages();
            }
        };
        packageReceiver = new PackageChangeReceiver();
    }

    /**
     * getInstance must be called once before isInstalled gives results, since only it loads the
     * list and registers the receiver.
     */
    public static synchronized InstalledPackages getInstance() {
        if (instance == null) {
            instance = new InstalledPackages();
            refreshPackages();
            registerPackageChangeReceiver();
        }
        return instance;
    }

    private static void refreshPackages() {
        final PackageManager pm = AppContext.appContext.getPackageManager();
        synchronized (lock) {
            try {
                // On any failure the previous list is kept, or the field stays null on the first
                // load.
                packages = pm.getInstalledPackages(0);
            } catch (Throwable throwable) {
            }
        }

    }

    public static boolean isInstalled(String packageName) {
        return findPackage(packageName) != null;
    }

    private static PackageInfo findPackage(String packageName) {
        // A null name returns null at once; matching is exact and case-sensitive on packageName.
        if (packageName == null || packages == null) {
            return null;
        }
        synchronized (lock) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo pkg = packages.get(i);
                if (packageName.equals(pkg.packageName)) {
                    return pkg;
                }
            }
            return null;
        }
    }

    private static void registerPackageChangeReceiver() {
        Context context = AppContext.appContext;
        PackageChangeReceiver receiver = packageReceiver;
        if (context != null && receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            // The "package" data scheme is required for these broadcasts, since they carry the
            // package as a package: URI.
            context.registerReceiver(receiver, filter);
        }
    }

    static final class PackageChangeReceiver extends BroadcastReceiver {
        private PackageChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // debounce: refresh the package list once after a burst of changes
                ThreadPools.removeFromMain(refreshTask);
                ThreadPools.postToWorkDelayed(refreshTask, 1000);
            }
        }
    }
}
