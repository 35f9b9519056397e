/*
 * Loads the file records stored under one folder id and sorts them into typed groups keyed by an
 * integer category, then hands the map to a listener. LoadFolderTask does the query and grouping,
 * and then posts a DeliverGroupsTask through ThreadPools.postToMain. DeliverGroupsTask only
 * forwards the finished map. The two tasks share nothing but the map passed from one to the other.
 */
package com.ai.vshare.home.sharecenter.local.folderopen;

import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper for grouping file items into categories.
 */
public final class GroupHelper {

    /**
     * Ensure a group exists for the given key in the map.
     */
    static void ensureGroup(Map<Integer, List<TransportBean>> map, int key) {
        // A key that is missing, or that maps to null, gets a fresh empty list, so the lookup
        // after this call always returns a list that can be appended to.
        if (map.get(key) == null) {
            map.put(key, new ArrayList<>());
        }
    }

    /**
     * Runnable that reads the folder's records from RecordDbManager and builds the grouped map;
     * the listener is only called later, from the delivery task it posts.
     */
    static final class LoadFolderTask implements Runnable {
        final OnFilesLoadedListener listener;
        final int folderId;

        LoadFolderTask(int folderId, OnFilesLoadedListener listener) {
            this.folderId = folderId;
            this.listener = listener;
        }

        @Override
        public final void run() {
            // A null result is tolerated below, and an empty map is still delivered, so the
            // listener is called even when the folder has no records.
            List<SimpleTransportBean> files = RecordDbManager.getInstance().queryFilesByFolderId(folderId);
            Map<Integer, List<TransportBean>> groupedFiles = new HashMap<>();
            if (files != null) {
                for (SimpleTransportBean bean : files) {
                    // Records whose isEnabled flag is false are dropped and appear in no group.
                    if (bean.isEnabled) {
                        int fileType = bean.fileType;
                        // Record fileType is remapped to a group key: 2 becomes 3, 1 becomes 4, 6
                        // becomes 2, 5 stays 5, and any other value goes to 14. For example, a
                        // record with fileType 1 lands in the list under key 4 through
                        // addAudioItem.
                        if (fileType == 2) {
                            GroupHelper.ensureGroup(groupedFiles, 3);
                            FileUtils.addVideoItem(bean.filePath, bean.fileSize, groupedFiles.get(3));
                        } else if (fileType == 1) {
                            GroupHelper.ensureGroup(groupedFiles, 4);
                            FileUtils.addAudioItem(bean.filePath, bean.fileSize, groupedFiles.get(4));
                        } else if (fileType == 6) {
                            GroupHelper.ensureGroup(groupedFiles, 2);
                            FileUtils.addApkItem(bean.filePath, bean.fileSize, groupedFiles.get(2));
                        } else if (fileType == 5) {
                            GroupHelper.ensureGroup(groupedFiles, 5);
                            FileUtils.addImageItem(bean.filePath, bean.fileSize, groupedFiles.get(5));
                        } else {
                            GroupHelper.ensureGroup(groupedFiles, 14);
                            FileUtils.addCategoryItem(bean.filePath, bean.fileSize, groupedFiles.get(14));
                        }
                    }
                }
            }
            // Delivery is posted to the main thread rather than called directly, so the listener
            // runs there after grouping is complete.
            ThreadPools.postToMain(new DeliverGroupsTask(listener, groupedFiles));
        }
    }

    /**
     * Carries the finished map to the listener once ThreadPools runs it on the main thread.
     */
    static final class DeliverGroupsTask implements Runnable {
        final OnFilesLoadedListener listener;
        final Map groups;

        DeliverGroupsTask(OnFilesLoadedListener listener, Map groups) {
            this.listener = listener;
            this.groups = groups;
        }

        @Override
        public final void run() {
            listener.onFilesLoaded(groups);
        }
    }
}
