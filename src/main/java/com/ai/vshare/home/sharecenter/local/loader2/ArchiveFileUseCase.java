/*
 * Loads the archive entries returned by FileManagerUtil.listVideos on a ThreadPools worker and
 * builds two groupings of the same items. One grouping is by lowercase file extension (category
 * type 0) and the other is by parent folder name (category type 1). Both are kept in fields, so a
 * later call reuses them unless the cache is empty or force_load is set. Only the extension groups
 * are posted to the callback on the main thread. The folder groups stay in the public folders
 * field for other readers.
 */
package com.ai.vshare.home.sharecenter.local.loader2;

import android.content.Intent;

import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileManagerUtil;
import com.dorrorex.bean.ArchiveCategoryBean;
import com.dorrorex.bean.ItemBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.scan.entry.ArchiveEntry;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * FileUseCase for loading archive files.
 * Groups entries by extension (type 0) and by parent folder (type 1).
 */
public final class ArchiveFileUseCase implements FileLoader<TransportBean> {

    private static String TAG = "ArchiveFileUseCase";

    /**
     * Folder groups (type 1) from the last rebuild; while this list is non-empty, the next load
     * skips rescanning.
     */
    public ArrayList<ArchiveCategoryBean> folders = new ArrayList<>();
    /**
     * Extension groups (type 0) from the last rebuild; these are what every load delivers.
     */
    ArrayList<TransportBean> typeGroups = new ArrayList<>();

    @Override
    public final void load(LoadCallback<TransportBean> callback, Intent params) {
        ThreadPools.execute(() -> {
            try {
                boolean forceReload = params.getBooleanExtra("force_load", false);
                // Only folders is checked for the cache test, but both lists are rebuilt together,
                // so they stay in step. A forced reload rebuilds them even when data is present.
                if (folders == null || folders.size() == 0 || forceReload) {
                    HashMap extensionGroups = new HashMap();
                    HashMap folderGroups = new HashMap();

                    List<FileEntry> archiveEntries = FileManagerUtil.listVideos();
                    for (FileEntry entry : archiveEntries) {
                        // Entries of any other subclass are skipped.
                        if (entry instanceof ArchiveEntry) {
                            ArchiveEntry archiveEntry = (ArchiveEntry) entry;
                            File file = new File(archiveEntry.path);
                            ItemBean item = new ItemBean();
                            item.filePath = file.getAbsolutePath();
                            // The current time plus a random long, truncated to int. The result is
                            // an arbitrary int and carries no ordering.
                            item.rawId = (int) (System.currentTimeMillis() + new Random().nextLong());
                            item.nameKey = file.getName();
                            item.fileSize = file.length();
                            item.fileSizeText = FileUtils.formatSize(item.fileSize);
                            item.fileType = FileUtils.getCategoryType(file.getName());
                            // salt holds the name of the parent folder and serves as the folder
                            // grouping key. For "/sdcard/Backup/a.zip" it is "Backup".
                            item.salt = FileUtils.getFileName(FileUtils.getParentPath(item.filePath));
                            String extension = FileUtils.getExtensionLower(item.nameKey);

                            ArchiveCategoryBean extGroup = (ArchiveCategoryBean) extensionGroups.get(extension);
                            if (extGroup == null) {
                                // The group label is the extension in upper case. For "a.zip" the
                                // map key is "zip" and the group name is "ZIP".
                                extGroup = new ArchiveCategoryBean(0, extension.toUpperCase());
                                extGroup.isVisible = true;
                                extGroup.children = new ArrayList<>();
                                extensionGroups.put(extension, extGroup);
                            }
                            // sequence counts members, so it always equals children.size() for
                            // groups built here.
                            extGroup.sequence++;
                            extGroup.children.add(item);
                            // itemId links the item to its extension group and taskId (below) to
                            // its folder group, through each group's getHashCode value.
                            item.itemId = extGroup.getHashCode();

                            ArchiveCategoryBean folderGroup = (ArchiveCategoryBean) folderGroups.get(item.salt);
                            if (folderGroup == null) {
                                folderGroup = new ArchiveCategoryBean(1, item.salt);
                                folderGroup.isVisible = true;
                                folderGroup.children = new ArrayList<>();
                                folderGroups.put(item.salt, folderGroup);
                            }
                            folderGroup.children.add(item);
                            folderGroup.sequence++;
                            item.taskId = folderGroup.getHashCode();
                        }
                    }

                    folders = new ArrayList<>(folderGroups.values());
                    AppUtils.sortByName(folders);

                    typeGroups = new ArrayList<>(extensionGroups.values());
                    AppUtils.sortByName(typeGroups);
                }
                // A copy is posted, so the callback can change its list without touching the
                // cached typeGroups. This line also runs when nothing was rebuilt.
                ThreadPools.postToMain(() -> callback.onLoaded(new ArrayList(typeGroups), params));
            } catch (Exception e) {
                // onError is called on the worker thread here, not posted to the main thread like
                // onLoaded.
                String tag = TAG;
                callback.onError();
            }
        });
    }
}
