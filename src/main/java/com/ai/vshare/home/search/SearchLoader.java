/*
 * Runs a file search for a keyword across several categories on a background pool and reports
 * results to a callback on the main thread. load flags every earlier task as cancelled and keeps
 * only the new one in tasks. Each LoadTask scans its categories in order and merges hits without
 * duplicates. It posts a growing snapshot after each category that returned entries, or a failure
 * when nothing was found at all.
 */
package com.ai.vshare.home.search;

import android.Manifest;

import com.ai.vshare.util.AppUtils;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.core.scan.FileScanner;
import com.dorrorex.permission.PermissionRequest;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SearchLoader {
    
    /**
     * Holds at most the one task started by the latest load, keyed by its keyword; earlier tasks
     * are flagged and dropped from the map.
     */
    Map<String, LoadTask> tasks = new HashMap<>();
    
    public void load(LoadCallback<TransportBean> callback, String key, List<Integer> types) {
        new StringBuilder("loadDatas").append(key).append(":")
                .append(System.currentTimeMillis());
        
        // Without read access to external storage, no task is started and onFailure runs at once
        // on the calling thread.
        if (PermissionRequest.checkSelfPermission(AppContext.appContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            final LoadTask task = new LoadTask(callback, key, types);
        // Cancel any running search before starting the new one
        for (LoadTask loadTask : tasks.values()) {
            // A flagged task stops only at its next category check, so a scan already in progress
            // still finishes and may still post results.
            loadTask.cancelled = true;
        }
        tasks.clear();
        tasks.put(key, task);
            
        ThreadPools.execute(task);
        } else {
            callback.onFailure(key);
        }
        
    }
    
    /**
     * One search run. results and resultsById are used only by the pool thread running it, while
     * cancelled is volatile because load sets it from another thread.
     */
    static final class LoadTask implements Runnable {
        
        String keyword;
        List<Integer> types;
        LoadCallback callback;
        
        volatile boolean cancelled = false;
    private List<TransportBean> results = new ArrayList<>();

        public LoadTask(LoadCallback callback, String keyword, List<Integer> types) {
            this.callback = callback;
            this.keyword = keyword;
            this.types = types;
        }

        private Map<Integer, TransportBean> resultsById = new HashMap<>();
        @Override
        public void run() {
            // Cancellation is checked before each category; a cancelled task returns without
            // reporting failure.
            for (Integer type : types) {
                new StringBuilder("run").append(keyword).append(":type").append(type).append(":")
                        .append(System.currentTimeMillis());
                if (cancelled) {
                    new StringBuilder("cancel:")
                            .append(System.currentTimeMillis());
                    return;
                }
                    // Each request type maps to a scanner category and an item type for
                    // AppUtils.convertToItem: 4 scans 1 as item 1, 3 scans 2 as 2, 5 scans 3 as 5,
                    // and 2 scans 4 as 6. Values other than these and 6 are ignored.
                    switch (type) {
                        case 4:
                            List<FileEntry> fileEntries = FileScanner
                                    .listFilesOfType(1, new String[]{keyword});
                            addResults(fileEntries, 1, true);
                            break;
                        case 3:
                            fileEntries = FileScanner
                                    .listFilesOfType(2, new String[]{keyword});
                            addResults(fileEntries, 2, true);
                            break;
                        case 5:
                            fileEntries = FileScanner
                                    .listFilesOfType(3, new String[]{keyword});
                            addResults(fileEntries, 5, true);
                            break;
                        case 2:
                            fileEntries = FileScanner
                                    .listFilesOfType(4, new String[]{keyword});
                            addResults(fileEntries, 6, true);
                            break;
                        case 6:
                            // Folder search runs in two passes. The first adds its hits as type 4
                            // without notifying, so the single callback after the second pass
                            // covers both.
                            fileEntries = FileScanner.listFolders(true, keyword);
                            addResults(fileEntries, 4, false);
                            fileEntries = FileScanner.listFolders(false, keyword);
                            addResults(fileEntries, 0, true);
                            break;
                        default:
                    }
            }
        // Failure is posted only after every category has been scanned and none added a result; a
        // run with results never calls onFailure.
        if (callback != null && results.size() == 0) {
        
            ThreadPools.postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(keyword);
    
                }
            });
        }
        
        }
        
        /**
         * Adds each entry not already present, keyed by the hash code of its path and converted to
         * an item of the given type; entries converted to null are skipped. With callback set, it
         * posts a copy of all results so far. onSuccess therefore fires once per category that
         * returned entries, with a growing list, e.g. 3 items, then those 3 plus 2 more.
         */
        private void addResults(List<FileEntry> entries, int type, boolean callback) {
            if (entries == null || entries.size() == 0) {
                return;
            }
            // Skip entries already added by an earlier type
            for (FileEntry entry : entries) {
                if (!resultsById.containsKey(entry.path.hashCode())) {
                    TransportBean bean = AppUtils.convertToItem(entry, type);
                    if (bean != null) {
                        results.add(bean);
                        resultsById.put(entry.path.hashCode(), bean);
                    }
                }
            }
            if (callback && this.callback != null) {
                // The copy gives the main thread a fixed list while this task keeps adding to
                // results.
                final List<TransportBean> snapshoot = new ArrayList<>();
                snapshoot.addAll(results);
                ThreadPools.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (LoadTask.this.callback != null) {
                            LoadTask.this.callback.onSuccess(snapshoot, keyword);
                        }

                    }
                });
            }

        }
    }

    /**
     * param carries the search keyword in both callbacks.
     */
    interface LoadCallback<T> {
        void onSuccess(List<T> data, String param);

    void onFailure(String param);
    }
}
