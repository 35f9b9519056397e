/*
 * Thin entry points that count or list files by category, each handing a scanner a fixed mode,
 * size threshold and folder filter. The count and list methods of one category pass the same
 * scanner arguments, but each call runs its own scan. The item-list methods convert entries into
 * TransportBean objects and keep only one entry subclass per method, so their size can be lower
 * than the matching count. Downloads come either from a folder scan of StoragePaths.ucDownloadDir
 * or from DownloadManager's task list filtered to existing, distinct paths.
 */
package com.ai.vshare.util;

import com.dorrorex.bean.GroupBean;
import com.dorrorex.bean.PicCategoryBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.network.download.database.entity.DownloadTask;
import com.dorrorex.network.download.task.DownloadManager;
import com.dorrorex.scan.FileScanner;
import com.dorrorex.scan.ScanConfig;
import com.dorrorex.scan.entry.ApkScanEntry;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.scan.entry.MediaScanEntry;
import com.dorrorex.scan.entry.PackageScanEntry;
import com.dorrorex.util.MediaStoreHelper;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Aggregates file scanning across media categories.
 */
public final class FileManagerUtil {
    private static String TAG = "FileManagerUtil";

    /**
     * Folder filter given to the scanner by both countWechatFiles and listWechatFileItems, so the
     * two scan the same subtree.
     */
    private static String wechatDir = "/tencent/MicroMsg";
    public static String separator = File.separator;
    public static int[] categoryTypes = new int[]{1, 2, 3, 4, 5, 6, 7};

    public static int countAudio() {
        return com.dorrorex.core.scan.FileScanner.countAllFiles(4);
    }

    public static List<FileEntry> listAudio() {
        List<FileEntry> list = com.dorrorex.core.scan.FileScanner.listAllFiles(4);
        return list;
    }

    /**
     * Uses the same mode 3 and threshold 51200 as listAllFiles, so it counts the entries that
     * listing scans.
     */
    public static int countSmallFiles() {
        return com.dorrorex.core.scan.FileScanner.countFilesMinSize(3, 51200, new String[0]);
    }

    private static List<FileEntry> listAllFiles() {
        List<FileEntry> list = com.dorrorex.core.scan.FileScanner.listFilesMinSize(3, 51200L, new String[0]);
        return list;
    }

    public static int countWechatFiles() {
        return com.dorrorex.core.scan.FileScanner.countFilesMinSize(1, 0, new String[]{wechatDir});
    }

    public static int countLargeFiles() {
        return com.dorrorex.core.scan.FileScanner.countFilesMinSize(2, 204800, new String[0]);
    }

    public static int countVideos() {
        return com.dorrorex.core.scan.FileScanner.countAllFiles(5);
    }

    public static List<FileEntry> listVideos() {
        List<FileEntry> list = com.dorrorex.core.scan.FileScanner.listAllFiles(5);
        return list;
    }

    public static int countDocuments() {
        return com.dorrorex.core.scan.FileScanner.countAllFiles(6);
    }

    public static List<FileEntry> listDocuments() {
        List<FileEntry> list = com.dorrorex.core.scan.FileScanner.listAllFiles(6);
        return list;
    }

    /**
     * Builds a mode 7 scan config limited to the single folder StoragePaths.ucDownloadDir and
     * returns the result's count. listDownloads runs the identical config and returns its items.
     */
    public static int countDownloads() {
        String[] folders = new String[]{
                StoragePaths.ucDownloadDir
        };
        ScanConfig.ScanConfigBuilder scanConfigBuilder = new ScanConfig.ScanConfigBuilder();
        scanConfigBuilder.mode = 7;
        scanConfigBuilder.folders = folders;
        ScanConfig build = scanConfigBuilder.build();
        FileScanner.getInstance();
        return FileScanner.scan(build).getCount();
    }

    public static List<FileEntry> listDownloads() {
        String[] folders = new String[]{
                StoragePaths.ucDownloadDir
        };
        ScanConfig.ScanConfigBuilder scanConfigBuilder = new ScanConfig.ScanConfigBuilder();
        scanConfigBuilder.mode = 7;
        scanConfigBuilder.folders = folders;
        ScanConfig build = scanConfigBuilder.build();
        FileScanner.getInstance();
        return FileScanner.scan(build).getItems();
    }

    /**
     * Counts after filtering, so missing files and repeated paths are not counted.
     */
    public static int countDownloadedFiles() {
        return listDownloadedFiles().size();
    }

    /**
     * Removes tasks in place through the iterator: any task whose file no longer exists, and any
     * later task that repeats a path already kept. For example, existing paths a, b, a become a,
     * b. The trimmed list is the same list object DownloadManager returned.
     */
    public static List<DownloadTask> listDownloadedFiles() {
        DownloadManager.getInstance();
        List<DownloadTask> allTasks = DownloadManager.getAllTasks();
        HashSet hashSet = new HashSet();
        Iterator<DownloadTask> it = allTasks.iterator();
        while (it.hasNext()) {
            String path = it.next().path;
            if (!new File(path).exists()) {
                it.remove();
            } else if (hashSet.contains(path)) {
                it.remove();
            } else {
                hashSet.add(path);
            }
        }
        return allTasks;
    }

    /**
     * Buckets ApkScanEntry results by StringUtils.toInt(bucketId). The list keeps groups in
     * first-seen order and the map gives lookup by id. A group takes the display name of the first
     * entry seen with its id and a path of separator plus that name, e.g. /Camera. Entries without
     * a display name are skipped. The finished list and value go to
     * MediaStoreHelper.mergeCameraFolders, and any exception ends the work and returns the groups
     * built so far.
     */
    public static ArrayList<GroupBean> groupFilesByFolder(String value) {
        ArrayList<GroupBean> groupList = new ArrayList<>();
        try {
            HashMap groups = new HashMap();
            List<FileEntry> listAllFiles = listAllFiles();
            int count = 0;
            for (FileEntry entry : listAllFiles) {
                if (entry instanceof ApkScanEntry) {
                    PicCategoryBean picture = AppUtils.convertDocumentItem((ApkScanEntry) entry);
                    if (((ApkScanEntry) entry).bucketDisplayName != null) {
                        int folderId = StringUtils.toInt(((ApkScanEntry) entry).bucketId);
                        String folderName = ((ApkScanEntry) entry).bucketDisplayName;
                        GroupBean groupBean = (GroupBean) groups.get(folderId);
                        if (groupBean == null) {
                            groupBean = new GroupBean();
                            groupBean.rawId = folderId;
                            groupBean.nameKey = folderName;
                            groupBean.filePath = File.separator + groupBean.nameKey;
                            groups.put(folderId, groupBean);
                            groupList.add(groupBean);
                        }
                        groupBean.children.add(picture);
                        count++;
                    }
                }
            }
            MediaStoreHelper.mergeCameraFolders(groupList, value);
            StringBuilder sb = new StringBuilder("org:");
            sb.append(listAllFiles.size());
            sb.append(" count:");
            sb.append(count);
        } catch (Exception e) {
        }
        return groupList;
    }

    /**
     * Converts only the ApkScanEntry results of the mode 3 scan via convertDocumentItem; other
     * entry types are dropped.
     */
    public static ArrayList<TransportBean> listAllFileItems() {
        ArrayList<TransportBean> arrayList = new ArrayList<>();
        List<FileEntry> listAllFiles = listAllFiles();
        for (FileEntry entry : listAllFiles) {
            if (entry instanceof ApkScanEntry) {
                arrayList.add(AppUtils.convertDocumentItem((ApkScanEntry) entry));
            }
        }
        return arrayList;
    }

    public static ArrayList<TransportBean> listWechatFileItems() {
        ArrayList<TransportBean> arrayList = new ArrayList<>();
        // Keeps only MediaScanEntry results of the wechatDir scan, converted with
        // convertAudioItem.
        List<FileEntry> listFilesMinSize = com.dorrorex.core.scan.FileScanner.listFilesMinSize(1, 0L, new String[]{wechatDir});
        for (FileEntry entry : listFilesMinSize) {
            if (entry instanceof MediaScanEntry) {
                arrayList.add(AppUtils.convertAudioItem((MediaScanEntry) entry));
            }
        }
        return arrayList;
    }

    public static ArrayList<TransportBean> listLargeFileItems() {
        ArrayList<TransportBean> arrayList = new ArrayList<>();
        // Keeps only PackageScanEntry results above the 204800 threshold, converted with
        // convertVideoItem.
        List<FileEntry> listFilesMinSize = com.dorrorex.core.scan.FileScanner.listFilesMinSize(2, 204800L, new String[0]);
        for (FileEntry entry : listFilesMinSize) {
            if (entry instanceof PackageScanEntry) {
                arrayList.add(AppUtils.convertVideoItem((PackageScanEntry) entry));
            }
        }
        return arrayList;
    }
}
