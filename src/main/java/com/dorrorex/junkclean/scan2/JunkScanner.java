/*
 * Runs the junk scans for each result type and hands the resulting groups to listeners. request
 * serves a group from the shared SoftResultCache when one is present. Otherwise scheduleAsync
 * records the listener under the type and runs doScan on a fixed thread pool. Complete groups are
 * put into the cache and delivered to every listener recorded for that type. doScan builds each
 * type's list through the core file scanner with parameters from newScanParams, turns entries into
 * beans with FileInfoFactory, and reports timing and total size to StatsReporter.
 */
package com.dorrorex.junkclean.scan2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dorrorex.bean.AppBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.scan.FileScanner;
import com.dorrorex.scan.ScanConfig;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.junkclean.AppContext;
import com.dorrorex.junkclean.cache.CacheListener;
import com.dorrorex.junkclean.cache.SoftResultCache;
import com.dorrorex.junkclean.config.JunkPaths;
import com.dorrorex.junkclean.group.ChildItem;
import com.dorrorex.junkclean.group.JunkGroup;
import com.dorrorex.junkclean.util.FileInfoFactory;
import com.dorrorex.junkclean.scan.AppScanner;
import com.dorrorex.junkclean.stat.StatsReporter;
import com.dorrorex.junkclean.worker.DuplicateScanService;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StorageAccessUtils;
import com.dorrorex.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class JunkScanner {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int POOL_SIZE = (CPU_COUNT + 1);
    /**
     * Listeners per type; this class only ever adds to these lists, so each later scan of a type
     * notifies every listener that asked for it before.
     */
    public ConcurrentHashMap<Integer, List<CacheListener>> listenersByType = new ConcurrentHashMap<>();
    /**
     * Pool of CPU_COUNT + 1 threads; with 4 processors, 5 scans can run at once.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE);
    /**
     * Shared result cache, the same instance CleanManager reads and recycles.
     */
    public SoftResultCache store = SoftResultCache.SingletonHolder.getInstance();

    /**
     * The holder class is initialised on the first call, so the single instance is created lazily
     * and only once.
     */
    public static JunkScanner getInstance() {
        return InstanceHolder.instance;
    }

    private JunkScanner() {
    }

    JunkScanner(byte b) {
        this();
    }

    /**
     * Requests each type in list order; cached types are answered at once on the calling thread,
     * and the rest later on pool threads.
     */
    public final void requestAll(List<Integer> list, CacheListener cacheListener) {
        for (Integer num : list) {
            request(num.intValue(), cacheListener);
        }
    }

    /**
     * A cached group is delivered synchronously; only a cache miss starts a scan.
     */
    public final void request(final int i, CacheListener cacheListener) {
        JunkGroup junkGroup = this.store.get(i);
        if (junkGroup == null) {
            scheduleAsync(i, cacheListener);
            return;
        }
        // Cached type-1 beans have their installed-app details re-read from the package manager
        // before delivery.
        if (i == 1) {
            refreshAppInfo();
        }
        cacheListener.onResult(i, junkGroup);
    }

    private void scheduleAsync(final int i, final CacheListener cacheListener) {
        // putIfAbsent settles a race between two threads creating the list, and the thread that
        // loses uses the list already stored.
        List list = this.listenersByType.get(Integer.valueOf(i));
        if (list == null) {
            list = new CopyOnWriteArrayList();
            List previous = this.listenersByType.putIfAbsent(Integer.valueOf(i), list);
            if (previous != null) {
                list = previous;
            }
        }
        list.add(cacheListener);
        // Each call submits its own scan, so two requests for a type not yet cached run two scans.
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                JunkGroup result = JunkScanner.doScan(i);
                // A null result (type 2) delivers nothing here.
                if (result == null) {
                    return;
                }
                // Only complete groups are cached; an incomplete type-4 group is still delivered,
                // but the next request scans again.
                if (result.checked) {
                    JunkScanner.this.store.put(i, result);
                }
                // Every listener registered for the type gets this result, including ones from
                // earlier requests, so one listener can be called more than once.
                List list = JunkScanner.this.listenersByType.get(Integer.valueOf(i));
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        CacheListener cacheListener = (CacheListener) it.next();
                        if (cacheListener != null) {
                            cacheListener.onResult(i, result);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the group for one type. Type 0 bundles log files and cache files into two child
     * items. Type 1 finds APK files, 3 finds large files, 4 loads apps, and 5 finds downloaded
     * files. Any other type yields an empty complete group.
     */
    private static JunkGroup doScan(int type) {
        // Types 2 and 4 do not report the start here; type 4 does so below, and only with
        // usage-stats access.
        if (type != 2 && type != 4) {
            StatsReporter.reportScanStart(type);
        }
        long uptimeMillis = SystemClock.uptimeMillis();
        List<TransportBean> list = new ArrayList<>();
        boolean complete = false;
        if (type == 0) {
            JunkGroup junkGroup = new JunkGroup();
            junkGroup.type = 0;
            junkGroup.items = new CopyOnWriteArrayList<>();
            // The sizes of the child groups are added below, so the sum starts at 0, not at the
            // "not computed" -1 of a new group.
            junkGroup.totalSize = 0;
            JunkGroup logGroup = collectLogs();
            if (logGroup.items.size() > 0) {
                ChildItem childItem = wrapGroup(logGroup);
                childItem.fileType = 13;
                junkGroup.totalSize += logGroup.totalSize;
                junkGroup.items.add(childItem);
            }
            File externalCacheDir = AppContext.getAppContext().getExternalCacheDir();
            if (externalCacheDir != null) {
                List<TransportBean> cacheFiles = new ArrayList<>();
                collectCacheDirs(externalCacheDir, cacheFiles);
                collectOldFiles(cacheFiles);
                // A lone small file from this app's own cache is dropped
                if (cacheFiles.size() == 1) {
                    TransportBean single = cacheFiles.get(0);
                    // 204800 bytes is 200 KiB.
                    if (single.fileSize < 204800L && single.filePath != null && single.filePath.startsWith(externalCacheDir.getAbsolutePath())) {
                        cacheFiles.clear();
                    }
                }
                // The cache group holds both the other apps' cache files and the old files found
                // by collectOldFiles.
                JunkGroup cacheGroup = JunkGroup.create(0, cacheFiles);
                if (cacheGroup.items.size() > 0) {
                    ChildItem childItem = wrapGroup(cacheGroup);
                    childItem.fileType = 3;
                    junkGroup.totalSize += cacheGroup.totalSize;
                    junkGroup.items.add(childItem);
                }
            }
            StatsReporter.reportScanResult(type, SystemClock.uptimeMillis() - uptimeMillis, junkGroup.totalSize);
            return junkGroup;
        }
        if (type == 2) {
            // Duplicate files are searched by a separate service
            DuplicateScanService.startScan(AppContext.getAppContext(), "action_search_duplicate_file");
            return null;
        }
        if (type == 4) {
            // Without usage-stats access, all user apps are listed and the group stays incomplete,
            // so it is never cached.
            if (!FileInfoFactory.hasUsageStatsPermission(AppContext.getAppContext())) {
                list.addAll(AppScanner.getInstance().getUserApps());
            } else {
                StatsReporter.reportScanStart(type);
                list.addAll(AppScanner.getInstance().getRecentlyUsedApps());
                complete = true;
            }
        } else {
            List<FileEntry> entries;
            if (type != 1) {
                if (type != 3) {
                    if (type != 5) {
                        entries = new ArrayList<>();
                    } else {
                        // Two passes are made. The first walks the download folders, leaving out
                        // unfinished ".tmp" files. The second scans by the download path parts
                        // with those folders excluded, so no file is returned twice.
                        ArrayList<String> excludes = new ArrayList<>();
                        excludes.add(".tmp");
                        ScanConfig.ScanConfigBuilder builder = newScanParams();
                        if (builder.excludes != null) {
                            excludes.addAll(builder.excludes);
                        }
                        builder.excludes = excludes;
                        builder.folders = JunkPaths.excludedDirs;
                        ScanConfig scanConfig = builder.build();
                        entries = new ArrayList<>(com.dorrorex.core.scan.FileScanner.queryFiles(scanConfig));
                        excludes.addAll(Arrays.asList(JunkPaths.excludedDirs));
                        builder.folders = new String[0];
                        builder.excludes = excludes;
                        builder.includes = Arrays.asList(JunkPaths.downloadSegments);
                        entries.addAll(com.dorrorex.core.scan.FileScanner.queryFiles(builder.build()));
                    }
                } else {
                    ScanConfig.ScanConfigBuilder builder = newScanParams();
                    // Large files are those of at least 10485760 bytes, that is 10 MiB.
                    builder.minSize = 10485760L;
                    entries = com.dorrorex.core.scan.FileScanner.queryFiles(builder.build());
                }
            } else {
                String[] extensions = {".apk"};
                ScanConfig.ScanConfigBuilder builder = new ScanConfig.ScanConfigBuilder();
                builder.mode = 4;
                builder.sortBy = 3;
                builder.sortOrder = 1;
                entries = com.dorrorex.core.scan.FileScanner.queryFiles(builder.extensions(extensions).build());
            }
            for (FileEntry fileEntry : entries) {
                TransportBean createInfo = FileInfoFactory.createInfo(fileEntry);
                // Beans without a path, and APKs matched by isOrphanApk, are dropped.
                if (createInfo != null && !TextUtils.isEmpty(createInfo.filePath) && !isOrphanApk(createInfo)) {
                    if (type == 1 && createInfo instanceof AppBean) {
                        AppBean appBean = (AppBean) createInfo;
                        // An AppBean with a non-zero fileSize2 is skipped entirely.
                        if (appBean.fileSize2 != 0L) {
                            continue;
                        }
                        fillAppInfo(appBean);
                    }
                    list.add(createInfo);
                }
            }
            complete = true;
        }
        JunkGroup junkGroup = JunkGroup.create(type, list);
        // Only the type-4 fallback leaves this false; every other type, including unknown ones, is
        // complete.
        junkGroup.checked = complete;
        long uptimeMillis1 = SystemClock.uptimeMillis();
        // Without usage-stats access type 4 reported no start, so no result is reported either.
        if (type != 4 || FileInfoFactory.hasUsageStatsPermission(AppContext.getAppContext())) {
            StatsReporter.reportScanResult(type, uptimeMillis1 - uptimeMillis, junkGroup.totalSize);
        }
        return junkGroup;
    }

    /**
     * isInstalled depends on whether the package manager knows the package. iconIndex gets the
     * versionCode read from the APK file, and isSystem is true when that is above the installed
     * versionCode: an APK at 12 over an installed 10 gives true. If the package is unknown, all
     * three are reset. If the archive cannot be read, they keep their previous values.
     */
    private static void fillAppInfo(AppBean appBean) {
        if (appBean != null) {
            PackageManager packageManager = AppContext.getAppContext().getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(appBean.packageName, 0);
                appBean.isInstalled = true;
                PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(appBean.filePath, 0);
                if (packageArchiveInfo != null) {
                    appBean.iconIndex = packageArchiveInfo.versionCode;
                    appBean.isSystem = appBean.iconIndex > packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException unused) {
                appBean.isInstalled = false;
                appBean.isSystem = false;
                appBean.iconIndex = 0;
            }
        }
    }

    /**
     * Re-reads install details for every AppBean in the cached type-1 group.
     */
    private static void refreshAppInfo() {
        JunkGroup junkGroup = SoftResultCache.SingletonHolder.getInstance().get(1);
        if (junkGroup != null && junkGroup.items != null) {
            for (TransportBean transportBean : junkGroup.items) {
                if (transportBean instanceof AppBean) {
                    fillAppInfo((AppBean) transportBean);
                }
            }
        }
    }

    /**
     * Wraps a group as a type-0 ChildItem that carries the group's total size; CleanManager.clean
     * recognises this type and deletes the group's files one by one.
     */
    private static ChildItem wrapGroup(JunkGroup junkGroup) {
        ChildItem childItem = new ChildItem();
        childItem.fileSize = junkGroup.totalSize;
        childItem.type = 0;
        childItem.group = junkGroup;
        childItem.fileSizeText = FileUtils.formatSize(childItem.fileSize);
        return childItem;
    }

    /**
     * Adds files of at least 51200 bytes from JunkPaths.ucThumbDir that were last modified over 30
     * days ago. excludes is cleared, so volumes without granted access are not skipped here.
     */
    private static void collectOldFiles(List<TransportBean> list) {
        ScanConfig.ScanConfigBuilder newScanParams = newScanParams();
        newScanParams.excludes = null;
        newScanParams.minSize = 51200;
        newScanParams.folders = new String[]{JunkPaths.ucThumbDir};
        List<FileEntry> queryFiles = com.dorrorex.core.scan.FileScanner.queryFiles(newScanParams.build());
        // File.lastModified gives 0 for a missing file, so such an entry counts as old.
        long currentTimeMillis = System.currentTimeMillis();
        for (FileEntry fileEntry : queryFiles) {
            // Only files untouched for more than 30 days
            if (currentTimeMillis - new File(fileEntry.path).lastModified() > 2592000000L) {
                TransportBean createInfo = FileInfoFactory.createInfo(fileEntry);
                if (!(createInfo == null || TextUtils.isEmpty(createInfo.filePath))) {
                    list.add(createInfo);
                }
            }
        }
    }

    /**
     * Starting from this app's external cache directory, goes up two levels to the folder holding
     * the per-app directories. It then scans the "cache" subfolder of each app directory that has
     * one and keeps files of at least 51200 bytes. Nothing is added when the listing returns null.
     */
    private static void collectCacheDirs(File file, List<TransportBean> list) {
        File[] listFiles = file.getParentFile().getParentFile().listFiles();
        if (listFiles != null) {
            ArrayList arrayList = new ArrayList();
            for (File file2 : listFiles) {
                String str = file2.getAbsolutePath() + File.separator + "cache";
                if (new File(str).exists()) {
                    arrayList.add(str);
                }
            }
            String[] strArr = new String[arrayList.size()];
            arrayList.toArray(strArr);
            ScanConfig.ScanConfigBuilder newScanParams = newScanParams();
            newScanParams.minSize = 51200;
            newScanParams.folders = strArr;
            ScanConfig scanConfig = newScanParams.build();
            FileScanner.getInstance();
            for (FileEntry fileEntry : FileScanner.scan(scanConfig).getItems()) {
                TransportBean createInfo = FileInfoFactory.createInfo(fileEntry);
                if (!(createInfo == null || TextUtils.isEmpty(createInfo.filePath))) {
                    list.add(createInfo);
                }
            }
        }
    }

    /**
     * Collects .log files of at least 51200 bytes under the default excludes into a type-0 group.
     */
    private static JunkGroup collectLogs() {
        ScanConfig.ScanConfigBuilder builder = newScanParams().extensions(new String[]{".log"});
        builder.minSize = 51200;
        ScanConfig scanConfig = builder.build();
        List<FileEntry> queryFiles = com.dorrorex.core.scan.FileScanner.queryFiles(scanConfig);
        ArrayList arrayList = new ArrayList();
        for (FileEntry fileEntry : queryFiles) {
            TransportBean createInfo = FileInfoFactory.createInfo(fileEntry);
            if (!(createInfo == null || TextUtils.isEmpty(createInfo.filePath))) {
                arrayList.add(createInfo);
            }
        }
        return JunkGroup.create(0, arrayList);
    }

    /**
     * Base parameters shared by most scans: mode 0, sortBy 3, sortOrder 1 and an exclude list. The
     * list is a new copy of JunkPaths.ignoredSegments, so callers may add to it without changing
     * the shared one.
     */
    private static ScanConfig.ScanConfigBuilder newScanParams() {
        ScanConfig.ScanConfigBuilder scanConfigBuilder = new ScanConfig.ScanConfigBuilder();
        scanConfigBuilder.mode = 0;
        scanConfigBuilder.sortBy = 3;
        scanConfigBuilder.sortOrder = 1;
        ArrayList arrayList = new ArrayList(JunkPaths.ignoredSegments);
        List<StoragePaths.VolumeInfo> list = StoragePaths.getInstance().volumes;
        // With a single volume, no removable paths are checked.
        if (list.size() > 1) {
            // Removable volumes without granted access are excluded from the scan
            ArrayList arrayList2 = new ArrayList();
            for (StoragePaths.VolumeInfo volumeInfo : list) {
                if (volumeInfo.removable && !StorageAccessUtils.hasStoredPermission(volumeInfo.path)) {
                    arrayList2.add(volumeInfo.path);
                }
            }
            if (arrayList2.size() > 0) {
                arrayList.addAll(arrayList2);
            }
        }
        scanConfigBuilder.excludes = arrayList;
        return scanConfigBuilder;
    }

    static final class InstanceHolder {
        private static final JunkScanner instance = new JunkScanner((byte) 0);
    }

    /**
     * True for fileType 6 beans with an .apk extension, compared without case, whose path starts
     * with one of JunkPaths.systemDirs; doScan drops those beans.
     */
    private static boolean isOrphanApk(TransportBean transportBean) {
        if (transportBean.fileType != 6) {
            return false;
        }
        if (!".apk".equalsIgnoreCase(FileUtils.getDotExtension(transportBean.filePath))) {
            return false;
        }
        for (String str : JunkPaths.systemDirs) {
            if (transportBean.filePath.startsWith(str)) {
                return true;
            }
        }
        return false;
    }
}
