/*
 * Builds a list of user-installed apps that have gone unused for more than 30 days, with their
 * storage sizes, and separately a short list of user apps. getRecentlyUsedApps is the main path.
 * It reads two years of yearly usage stats and keeps one entry per package with its latest use
 * time, then sorts by that time. It puts installed user apps with no usage entry in front and
 * drops recently used ones. It then fills sizes through StorageStatsManager on API 26 and up, or
 * through a reflective PackageManager call below that. The result lives in the shared apps field,
 * and the installed package list is fetched once and cached for both getInstalledApps and
 * getUserApps.
 */
package com.dorrorex.junkclean.scan;

import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.dorrorex.bean.AppBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.junkclean.AppContext;
import com.dorrorex.junkclean.util.FileInfoFactory;
import com.dorrorex.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@TargetApi(21)
public class AppScanner {
    /**
     * Result of the last getRecentlyUsedApps call. The size queries read and update the entries
     * held here.
     */
    public ArrayList<AppBean> apps = new ArrayList<>();
    /**
     * Lazily filled cache of installed packages, guarded by the AppScanner class lock.
     */
    public List<PackageInfo> installedPackages;
    // Orders apps by last use, oldest first.
    private Comparator<AppBean> lastUsedComparator = new Comparator<AppBean>() {
        // Returns -1 or 1 from a long comparison rather than casting the difference to int, which
        // could overflow and flip the sign for times far apart.
        public final int compare(AppBean a, AppBean b) {
            if (a.modifyTime2 == b.modifyTime2) {
                return 0;
            }
            return a.modifyTime2 - b.modifyTime2 < 0 ? -1 : 1;
        }
    };
    private PackageManager packageManager;
    private UsageStatsManager usageStatsManager;

    /**
     * INSTANCE is built the first time getInstance touches this holder, and class initialization
     * makes that happen once.
     */
    static final class InstanceHolder {
        private static final AppScanner INSTANCE = new AppScanner();
    }

    public AppScanner() {
        // The usage stats service exists from API 21. Below that, usageStatsManager stays null.
        if (Build.VERSION.SDK_INT >= 21) {
            usageStatsManager = (UsageStatsManager) AppContext.getAppContext().getSystemService("usagestats");
        }
        packageManager = AppContext.getAppContext().getPackageManager();
    }

    public static AppScanner getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final ArrayList<AppBean> getRecentlyUsedApps() {
        Calendar instance = Calendar.getInstance();
        long currentTimeMillis = instance.getTimeInMillis();
        // Field 1 is Calendar.YEAR, so the window starts two years back. Interval 3 is
        // UsageStatsManager.INTERVAL_YEARLY, which can return several buckets for one package.
        instance.add(1, -2);
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(3, instance.getTimeInMillis(),
                currentTimeMillis);
        // The shared apps list is cleared and reused, so a list returned by an earlier call is
        // changed by this one.
        apps.clear();

        // Keyed by package name so that several yearly buckets for one package collapse into a
        // single entry.
        HashMap<String, AppBean> uniqueApp = new HashMap<>();
        for (UsageStats usageStats : queryUsageStats) {
            try {
                String packageName = usageStats.getPackageName();
                // Flag 128 is PackageManager.GET_META_DATA. A package removed since its stats were
                // recorded throws NameNotFoundException and is skipped below.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 128);
                if (FileInfoFactory.isUserInstalled(packageInfo.applicationInfo)) {
                    long lastTimeUsed = usageStats != null ? usageStats.getLastTimeUsed() : 0;
                    // With no recorded use, the data directory's and then the APK's modification
                    // time stand in. File.lastModified returns 0 for a missing path, which moves
                    // on to the next fallback.
                    if (lastTimeUsed == 0) {
                        if (packageInfo.applicationInfo.dataDir != null) {
                            lastTimeUsed = new File(packageInfo.applicationInfo.dataDir).lastModified();
                        }
                        if (lastTimeUsed == 0 && packageInfo.applicationInfo.sourceDir != null) {
                            lastTimeUsed = new File(packageInfo.applicationInfo.sourceDir).lastModified();
                        }
                    }
                    // Keeps the bucket with the latest use, so an equal or earlier time for a
                    // package already seen is dropped. For example, buckets at 100 and 250 leave
                    // 250.
                    if (uniqueApp.containsKey(packageName)
                            && ((AppBean) uniqueApp.get(packageName)).modifyTime2 >= lastTimeUsed) {
                        continue;
                    }

                    AppBean createAppItem = createAppItem(packageInfo);
                    createAppItem.modifyTime2 = lastTimeUsed;
                    createAppItem.isInstalled = true;
                    uniqueApp.put(packageName, createAppItem);
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }
        apps.addAll(uniqueApp.values());

        if (apps.size() > 1) {
            Collections.sort(apps, lastUsedComparator);
        }
        // Installed user apps that already have a usage entry are removed by package name, and the
        // rest go in front of the sorted usage entries. containsPackage scans apps linearly for
        // each one.
        ArrayList<AppBean> installedApps = getInstalledApps();
        Iterator<AppBean> it = installedApps.iterator();
        while (it.hasNext()) {
            if (containsPackage(it.next())) {
                it.remove();
            }
        }
        apps.addAll(0, installedApps);

        // Drop apps used within the last 30 days.
        Iterator<AppBean> it2 = apps.iterator();
        while (it2.hasNext()) {
            AppBean a = it2.next();
            // Evaluated per app: 2592000000 ms is 30 × 86,400,000 ms. An app last used 31 days ago
            // is kept, and one used 29 days ago is removed.
            if (System.currentTimeMillis() - a.modifyTime2 <= 2592000000L) {
                it2.remove();
            }
        }

        // StorageStatsManager exists from API 26. Older releases fall back to a reflective
        // PackageManager size query.
        if (Build.VERSION.SDK_INT >= 26) {
            queryStorageStats();
        } else {
            queryPackageSizesLegacy();
        }
        return apps;
    }

    /**
     * Fills fileSize and fileSizeText for each app in apps from its cache, data and code sizes,
     * waiting a bounded time for the asynchronous callbacks.
     */
    private void queryPackageSizesLegacy() {
        PackageManager packageManager = AppContext.getAppContext().getPackageManager();
        try {
            Method method;
            // getPackageSizeInfoAsUser is looked up first, and getPackageSizeInfo is used if it is
            // absent. If neither exists, the outer catch leaves every size as it was.
            try {
                method = packageManager.getClass().getDeclaredMethod("getPackageSizeInfoAsUser", new Class[] {
                        String.class, Integer.TYPE, android.content.pm.IPackageStatsObserver.class });
            } catch (NoSuchMethodException e) {
                method = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", new Class[] { String.class,
                        Integer.TYPE, android.content.pm.IPackageStatsObserver.class });
            }
            // One count per app. Each callback or failed invoke counts down once, so the wait ends
            // early only when every app has answered.
            final CountDownLatch latch = new CountDownLatch(apps.size());
            for (final AppBean app : apps) {
                try {
                    // The second argument is the user id derived from the uid.
                    method.invoke(packageManager, new Object[] { app.packageName, (android.os.Process.myUid() / 100000),
                            new android.content.pm.IPackageStatsObserver.Stub() {
                                public final void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                                    // The sum replaces the APK file length stored when the item
                                    // was built.
                                    app.fileSize = ((long) packageStats.cacheSize)
                                            + ((long) packageStats.dataSize)
                                            + ((long) packageStats.codeSize);
                                    app.fileSizeText = FileUtils.formatSize(app.fileSize);
                                    latch.countDown();
                                }
                            } });
                } catch (InvocationTargetException e2) {
                    // A failed invoke counts down here so the latch is not left waiting for an
                    // answer that will not come. An IllegalAccessException instead ends the whole
                    // loop through the outer catch.
                    latch.countDown();
                }
            }
            // Waits at most one second per app; for example, 12 apps give a 12,000 ms ceiling. On
            // timeout or interrupt, apps that have not answered keep their earlier size.
            latch.await(((long) apps.size()) * 1000, TimeUnit.MILLISECONDS);
        } catch (NoSuchMethodException | IllegalAccessException | InterruptedException e4) {
        }
        System.out.println();
    }

    /**
     * For each app, sums app, cache and data bytes across every storage volume through
     * queryStatsForUid with the app's uid. If either system service is null, the sizes set earlier
     * stay.
     */
    @TargetApi(26)
    private void queryStorageStats() {
        StorageStatsManager storageStatsManager = (StorageStatsManager) AppContext.getAppContext()
                .getSystemService("storagestats");
        StorageManager storageManager = (StorageManager) AppContext.getAppContext().getSystemService("storage");
        if (storageManager != null && storageStatsManager != null) {
            for (AppBean appBean : apps) {
                List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                // j starts at zero for each app. A volume whose query throws IOException adds
                // nothing, so an app with no readable volume ends with size 0.
                long j = 0;
                for (StorageVolume storageVolume : storageVolumes) {
                    UUID uuid;
                    try {
                        // A null volume UUID maps to UUID_DEFAULT. A volume whose UUID fails to
                        // parse is skipped.
                        uuid = storageVolume.getUuid() == null ? StorageManager.UUID_DEFAULT
                                : UUID.fromString(storageVolume.getUuid());
                    } catch (Exception e) {
                        continue;
                    }
                    try {
                        StorageStats queryStatsForUid = storageStatsManager.queryStatsForUid(uuid, appBean.uid);
                        j += queryStatsForUid.getAppBytes() + queryStatsForUid.getCacheBytes()
                                + queryStatsForUid.getDataBytes();
                    } catch (IOException ignored) {
                    }
                }
                appBean.fileSize = j;
                appBean.fileSizeText = FileUtils.formatSize(appBean.fileSize);
            }
        }
    }

    /**
     * Linear match on packageName against the current apps list. Every entry in apps needs a
     * non-null packageName.
     */
    private boolean containsPackage(AppBean app) {
        Iterator<AppBean> it = apps.iterator();
        while (it.hasNext()) {
            if (it.next().packageName.equals(app.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an AppBean for each user-installed package, marked installed but with no last-use
     * time set here.
     */
    private ArrayList<AppBean> getInstalledApps() {
        ArrayList<AppBean> result = new ArrayList<>();
        ArrayList<PackageInfo> arrayList;
        // The package list is fetched once under the class lock and then copied, so later calls
        // reuse it and iteration runs outside the lock. Packages installed after the first fetch
        // are not seen.
        synchronized (AppScanner.class) {
            if (installedPackages == null) {
                installedPackages = packageManager.getInstalledPackages(128);
            }
            arrayList = new ArrayList<>(installedPackages);
        }
        Iterator<PackageInfo> it = arrayList.iterator();
        while (it.hasNext()) {
            PackageInfo next = it.next();
            if (FileInfoFactory.isUserInstalled(next.applicationInfo)) {
                AppBean appBean = new AppBean();
                appBean.nameKey = next.applicationInfo.loadLabel(packageManager).toString();
                appBean.uid = next.applicationInfo.uid;
                appBean.nameKey = appBean.nameKey.replace("\u00a0", "");
                appBean.filePath = next.applicationInfo.sourceDir;
                // Size starts as the APK length and is overwritten when a later size query for the
                // app succeeds.
                appBean.fileSize = new File(appBean.filePath).length();
                appBean.fileSizeText = FileUtils.formatSize(appBean.fileSize);
                appBean.packageName = next.applicationInfo.packageName;
                // fileSize2 carries the first install time, not a size.
                appBean.fileSize2 = next.firstInstallTime;
                appBean.fileType = 6;
                appBean.versionName = next.versionName;
                appBean.isInstalled = true;
                result.add(appBean);
            }
        }
        return result;
    }

    /**
     * Sets the same fields as getInstalledApps except isInstalled, which getRecentlyUsedApps sets
     * itself and getUserApps leaves unset.
     */
    private AppBean createAppItem(PackageInfo packageInfo) {
        AppBean appBean = new AppBean();
        appBean.nameKey = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        appBean.nameKey = appBean.nameKey.replace("\u00a0", "");
        appBean.filePath = packageInfo.applicationInfo.sourceDir;
        appBean.fileSize = new File(appBean.filePath).length();
        appBean.fileSizeText = FileUtils.formatSize(appBean.fileSize);
        appBean.packageName = packageInfo.applicationInfo.packageName;
        appBean.fileSize2 = packageInfo.firstInstallTime;
        appBean.fileType = 6;
        appBean.versionName = packageInfo.versionName;
        appBean.uid = packageInfo.applicationInfo.uid;
        return appBean;
    }

    /**
     * Returns up to five non-system apps in the order the cached package list holds them, sharing
     * that cache with getInstalledApps.
     */
    public final ArrayList<TransportBean> getUserApps() {
        ArrayList<TransportBean> result = new ArrayList<>();
        ArrayList<PackageInfo> arrayList;
        synchronized (AppScanner.class) {
            if (installedPackages == null) {
                installedPackages = packageManager.getInstalledPackages(128);
            }
            arrayList = new ArrayList<>(installedPackages);
        }
        for (PackageInfo packageInfo : arrayList) {
            // Skip system apps.
            if ((packageInfo.applicationInfo.flags & 1) != 0) {
                continue;
            }
            result.add(createAppItem(packageInfo));
            // Stops once five items are gathered. With fewer non-system packages, the list is
            // shorter.
            if (result.size() >= 5) {
                break;
            }
        }
        return result;
    }
}
