/*
 * Loads document entries from FileManagerUtil.listDocuments on a ThreadPools worker and groups
 * each one twice. One grouping is by uppercase extension (type 0) and the other by parent folder
 * name (type 1), both built through createFolder. The folder groups live in the public folders
 * field, and the extension groups are what the callback receives. A later call reuses both unless
 * folders is empty or force_load is set.
 */
package com.ai.vshare.home.sharecenter.local.loader2;

import android.content.Intent;

import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileManagerUtil;
import com.dorrorex.bean.ApkBean;
import com.dorrorex.bean.DocCategoryBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.scan.entry.DocEntry;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * FileUseCase for loading document files.
 * Groups entries by extension (type 0) and by parent folder name (type 1).
 */
public final class DocFileUseCase implements FileLoader<TransportBean> {

    private static String TAG = "DocFileUseCase";

    /**
     * Folder groups from the last rebuild; when non-empty, the next load skips rescanning.
     */
    public ArrayList<DocCategoryBean> folders = new ArrayList<>();
    /**
     * Extension groups from the last rebuild; each load posts a copy of this list.
     */
    ArrayList<TransportBean> groups = new ArrayList<>();

    @Override
    public final void load(LoadCallback<TransportBean> callback, Intent params) {
        ThreadPools.execute(() -> {
            try {
                boolean forceReload = params.getBooleanExtra("force_load", false);
                if (folders == null || folders.size() == 0 || forceReload) {
                    HashMap extensionGroups = new HashMap();
                    HashMap folderGroups = new HashMap();

                    List<FileEntry> documentEntries = FileManagerUtil.listDocuments();
                    for (FileEntry entry : documentEntries) {
                        if (entry instanceof DocEntry) {
                            DocEntry docEntry = (DocEntry) entry;
                            // ApkBean fields carry document data here: apkName holds the parent
                            // folder name and apkPath holds the uppercase extension, and these two
                            // act as the grouping keys.
                            ApkBean item = new ApkBean();
                            item.filePath = docEntry.path;
                            item.rawId = (int) (System.currentTimeMillis() + new Random().nextLong());
                            item.nameKey = docEntry.name;
                            item.ownerName = FileUtils.getFileName(item.filePath);
                            item.fileSize = docEntry.size;
                            item.fileSizeText = FileUtils.formatSize(item.fileSize);
                            item.fileType = FileUtils.getCategoryType(docEntry.name);
                            // A path with no parent directory gives a null parent and an
                            // exception; the catch below turns it into onError for the whole load.
                            item.apkName = new File(item.filePath).getParentFile().getName();
                            // For "/sdcard/Docs/report.pdf" this gives "PDF" as the extension key,
                            // and apkName above is "Docs".
                            item.apkPath = FileUtils.getExtensionLower(item.nameKey).toUpperCase();
                            item.refresh();

                            DocCategoryBean extGroup = (DocCategoryBean) extensionGroups.get(item.apkPath);
                            if (extGroup == null) {
                                // The first item seen for a key decides the group's filePath
                                // inside createFolder.
                                extGroup = createFolder(0, item);
                                extensionGroups.put(item.apkPath, extGroup);
                            }
                            // sequence is kept equal to the number of children added.
                            extGroup.sequence++;
                            extGroup.children.add(item);

                            DocCategoryBean folderGroup = (DocCategoryBean) folderGroups.get(item.apkName);
                            if (folderGroup == null) {
                                folderGroup = createFolder(1, item);
                                folderGroups.put(item.apkName, folderGroup);
                            }
                            folderGroup.sequence++;
                            folderGroup.children.add(item);
                        }
                    }

                    folders = new ArrayList<>(folderGroups.values());
                    AppUtils.sortByName(folders);

                    groups = new ArrayList<>(extensionGroups.values());
                    AppUtils.sortByName(groups);
                }
                // The posted list is a copy, so the callback can change it without affecting the
                // cached groups.
                ThreadPools.postToMain(() -> callback.onLoaded(new ArrayList(groups), params));
            } catch (Exception e) {
                // onError runs on the worker thread, unlike onLoaded, which is posted to the main
                // thread.
                String tag = TAG;
                callback.onError();
            }
        });
    }

    /**
     * Builds an empty document group of the given categoryType (0 for extension, 1 for folder)
     * labelled from the item. filePath is set to the parent directory of the item passed in. For
     * an extension group this is the folder of whichever document created it, for example
     * "/sdcard/Docs" for "PDF" if report.pdf came first.
     */
    static DocCategoryBean createFolder(int categoryType, ApkBean item) {
        DocCategoryBean folder = new DocCategoryBean();
        folder.categoryId = 3;
        folder.categoryType2 = categoryType;
        folder.filePath = new File(item.filePath).getParent();
        folder.isVisible = true;
        folder.isCategory = true;
        folder.children = new ArrayList<>();
        folder.fileType = 4;
        if (categoryType == 1) {
            folder.nameKey = item.apkName;
        } else {
            folder.nameKey = item.apkPath;
        }
        return folder;
    }
}
