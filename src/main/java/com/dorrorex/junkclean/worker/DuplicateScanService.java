/*
 * Runs the duplicate-file scan on an IntentService worker thread. startScan sends an explicit
 * intent. onHandleIntent checks the application context, storage read permission, the action and
 * scanner readiness, then drives DuplicateFinder: collect md5 groups, sort the sizes, build the
 * beans. The result goes into SoftResultCache under type 2 before CallbackRegistry listeners are
 * notified and the timing is reported through StatsReporter.
 */
package com.dorrorex.junkclean.worker;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dorrorex.junkclean.cache.SoftResultCache;
import com.dorrorex.junkclean.group.JunkGroup;
import com.dorrorex.junkclean.listener.CallbackRegistry;
import com.dorrorex.junkclean.stat.StatsReporter;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.scan.FileScanner;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.util.AppContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * 重复文件扫描器Service
 */

public class DuplicateScanService extends IntentService {

    public DuplicateScanService() {
        super(DuplicateScanService.class.getSimpleName());
    }

    public static void startScan(Context context, String action) {
        Intent scanIntent = new Intent();
        // Only "action_search_duplicate_file" is copied onto the intent. Any other action leaves
        // the intent without one, so onHandleIntent returns at its null-action check.
        switch (action) {
            case "action_search_duplicate_file":
                scanIntent.setAction(action);
                break;
            default:
                break;
        }
        scanIntent.setClass(context, DuplicateScanService.class);
        context.startService(scanIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each guard returns silently, so a blocked request produces no result, no callback and no
        // stats.
        if (AppContext.appContext == null) {
            return;
        }
        if (!PermissionRequest.checkSelfPermission(
                AppContext.appContext, Manifest.permission.READ_EXTERNAL_STORAGE
        )) {
            return;
        }
        if (intent.getAction() == null) {
            return;
        }
        if (!FileScanner.isReady()) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case "action_search_duplicate_file":
                DuplicateFinder finder = DuplicateFinder.getInstance();
                // If a scan is already marked as running, this request is dropped rather than
                // queued.
                if (finder.scanning.get()) {
                    return;
                }
                finder.scanning.getAndSet(true);
                long start = SystemClock.uptimeMillis();
                StatsReporter.reportScanStart(2);
                HashMap<String, ArrayList<FileEntry>> fileMap = new HashMap<>();
                HashMap<String, Long> sizeMap = new HashMap<>();
                DuplicateFinder.collectFiles(fileMap, sizeMap);
                // For example, entries (a, 100), (b, 300), (c, 100) are ordered b, a, c. A TreeSet
                // treats comparator-equal elements as duplicates, so without the key tie-break a
                // and c would compare equal and one group would be lost.
                TreeSet<Map.Entry<String, Long>> treeSet = new TreeSet<>(new Comparator<Map.Entry<String, Long>>() {
                    @Override
                    public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                        //从大到小排列 大小相等按md5排列，两组都保留
                        if (o2.getValue() - o1.getValue() == 0) {
                            return o1.getKey().compareTo(o2.getKey());
                        } else {
                            return (o1.getValue() - o2.getValue() > 0) ? -1 : 1;
                        }
                    }
                });
                treeSet.addAll(sizeMap.entrySet());
                // The type key 2 is shared by JunkGroup.create, the cache slot and both stat
                // events, so readers of SoftResultCache get(2) see this scan.
                JunkGroup group = JunkGroup.create(2,
                        finder.buildItems(fileMap, treeSet));
                //put后再回调，通知调用者扫描完成
                SoftResultCache.SingletonHolder.getInstance().put(2, group);
                CallbackRegistry.notifyComplete();
                // The elapsed time, measured with uptimeMillis, covers collection, sorting, bean
                // building, caching and the callbacks.
                long spend = SystemClock.uptimeMillis() - start;
                StatsReporter.reportScanResult(2, spend, group.totalSize);
                //再允许开始下一次扫描
                finder.scanning.getAndSet(false);
                break;
            default:
                break;
        }
    }
}
