/*
 * Turns queued transfer records into Intent-shaped requests and passes them straight to
 * TransportManager.handleIntent instead of dispatching them through Android. A folder task
 * (fileType 4) becomes one request per file. Those files come from the category's children, from
 * the database when resuming, or from a walk of the folder on disk. Each per-file request carries
 * first and last flags and the folder's hashId as its folder_id, which tie it to its folder. The
 * other helpers fill progress records from TransportBeans, total a folder's size, choose a
 * destination name that does not collide, locate an app's APK and measure transfer speed.
 */
package com.dorrorex.transport;

import android.content.Intent;

import com.dorrorex.bean.AppBean;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.FileBean;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Intent construction, speed tracking and related static helpers
 * for the transport engine.
 */
public final class TransferIntents {

    /**
     * Send a transfer intent for the task; folder tasks (type 4) are
     * expanded into one intent per contained file.
     */
    public static void sendTaskFiles(DeviceInfo deviceInfo, ProgressBean progress, ArrayList<FileBean> fileInfos) {
        // An unknown device drops the task silently; progress must be non-null because it is read
        // right after.
        if (deviceInfo == null) {
            return;
        }
        // The folder path ignores fileInfos and builds its own per-file requests with null
        // file_infos.
        if (progress.fileType == 4) {
            sendTaskFiles(deviceInfo, progress);
        } else {
            sendTaskIntent(deviceInfo, progress, fileInfos, false, false, null, false);
        }
    }

    private static void sendTaskIntent(DeviceInfo deviceInfo, ProgressBean progress,
                                       ArrayList<FileBean> fileInfos, boolean firstFile, boolean lastFile, String relativePath, boolean emptyFolder) {
        Intent intent = new Intent();
        // fileTypes 9 to 13 map to action 110 and every other type maps to 102, the two states
        // isValidState accepts.
        intent.putExtra("action_name", mapActionCode(progress.fileType));
        intent.putExtra("transfer_to_ip", deviceInfo.ip);
        intent.putExtra("port", deviceInfo.serverPort);
        String target = FileUtils.appendExtension(progress.nameKey, progress.filePath);
        intent.putExtra("file_name", target);
        intent.putExtra("file_path", progress.filePath);
        intent.putExtra("file_size", progress.fileSize);
        // The ratio extra is attached only for fileTypes 5 and 2.
        if (progress.fileType == 5 || progress.fileType == 2) {
            intent.putExtra("w_h_ration", progress.progressRatio);
        }
        intent.putExtra("task_id", progress.hashId);
        intent.putExtra("packageId", progress.title);
        intent.putExtra("fileType", progress.fileType);
        intent.putExtra("file_suffix", FileUtils.getFileSuffix(progress.filePath, true));
        intent.putExtra("file_infos", fileInfos);
        intent.putExtra("resume_state", progress.retryIndex);
        intent.putExtra("folder_id", progress.folderId);
        // The category expansion passes an empty relativePath, so rPath is only set for files
        // found by the disk walk below the base folder.
        if (!StringUtils.isBlank(relativePath)) {
            intent.putExtra("rPath", relativePath);
        }
        // These three flags are put only when true, so a request for a plain file carries none of
        // them.
        if (firstFile) {
            intent.putExtra("1stFile", true);
        }
        if (lastFile) {
            intent.putExtra("lastFile", true);
        }
        if (emptyFolder) {
            intent.putExtra("empty_folder", true);
        }
        if (progress.folderType != 0) {
            intent.putExtra("folder_type", progress.folderType);
        }
        if (progress.thumbnail != null) {
            intent.putExtra("byte_data", progress.thumbnail);
        }
        TransportManager.getInstance().handleIntent(intent);
    }

    /**
     * Copy resume metadata from a category-level progress to a per-file progress.
     */
    private static void copyTaskFields(ProgressBean dest, ProgressBean src) {
        dest.digest = src.digest;
        // folderId takes the parent's hashId, not its folderId, so every expanded file points back
        // to the folder task that produced it.
        dest.folderId = src.hashId;
        dest.retryIndex = src.retryIndex;
        dest.title = src.title;
    }

    /**
     * Append numeric suffixes to deduplicate names within a batch.
     */
    private static String uniqueFileName(Set<String> usedNames, String key) {
        // The counter restarts at 1 on each call, so the caller must add the result to usedNames.
        // Example: with {"a", "a_1"} used, key "a" tries "a_1", which is taken, then returns
        // "a_2".
        int counter = 1;
        String candidate = key;
        while (usedNames.contains(candidate)) {
            candidate = key + "_" + counter;
            counter++;
        }
        return candidate;
    }

    private static void sendTaskFiles(DeviceInfo deviceInfo, ProgressBean progress) {
        if (progress.isCategory) {
            List<TransportBean> files = progress.children;
            // On resume (retryIndex not 0), the in-memory children are replaced by the file rows
            // stored under this folder's hashId.
            if (progress.retryIndex != 0) {
                ArrayList<SimpleTransportBean> newFiles = RecordDbManager.getInstance().queryFilesByFolderId(progress.hashId);
                files = new ArrayList();
                files.addAll(newFiles);
            }
            if (files != null && files.size() > 0) {
                Set<String> names = new HashSet();
                int i = 0;
                while (i < files.size()) {
                    TransportBean tb = (TransportBean) files.get(i);
                    ProgressBean fileProgress = new ProgressBean();
                    fillTaskFromInfo(fileProgress, tb);
                    copyTaskFields(fileProgress, progress);

                    // A fresh send makes each name unique within the batch. A resumed send instead
                    // keeps each stored row's hashId so the file maps back to its saved record.
                    if (progress.retryIndex == 0) {
                        fileProgress.nameKey = uniqueFileName(names, fileProgress.nameKey);
                        names.add(fileProgress.nameKey);
                    } else {
                        fileProgress.hashId = tb.hashId;
                    }
                    fileProgress.folderType = progress.folderType;
                    // For three files, index 0 is first and index 2 is last; a single file is both
                    // first and last.
                    boolean first = true;
                    boolean last = false;
                    if (i != 0) {
                        first = false;
                    }
                    if (i == files.size() - 1) {
                        last = true;
                    }
                    // The per-file record is stored before its request is issued.
                    RecordDbManager.getInstance().addFolderFile(fileProgress);
                    sendTaskIntent(deviceInfo, fileProgress, null, first, last, "", false);
                    i++;
                }
            }
        } else if (!StringUtils.isBlank(progress.filePath)) {
            // A path that no longer exists sends nothing at all, not even an empty-folder marker.
            File baseFile = new File(progress.filePath);
            if (baseFile.exists()) {
                ArrayList<File> files2 = new ArrayList();
                collectFiles(baseFile, files2);
                int i = 0;
                while (i < files2.size()) {
                    File file = (File) files2.get(i);
                    ProgressBean fileProgress = new ProgressBean();
                    fileProgress.nameKey = file.getName();
                    fileProgress.filePath = file.getAbsolutePath();
                    fileProgress.fileSize = file.length();
                    fileProgress.fileType = FileUtils.getCategoryType(file.getName());
                    copyTaskFields(fileProgress, progress);
                    // Directories reach this loop only when collectFiles added them as empty or
                    // unlistable, so isDirectory() marks them as empty_folder.
                    sendTaskIntent(deviceInfo, fileProgress, null, i == 0, i == files2.size() - 1, relativeFolderPath(baseFile, file), file.isDirectory());
                    i++;
                }
            }
        }
    }

    /**
     * This is a depth-first walk that lists only leaves. A folder whose listing is null or empty
     * is added itself so that it is still transferred, which means an empty root yields a list
     * holding just the root.
     */
    private static void collectFiles(File folder, List<File> result) {
        if (!folder.exists()) {
            return;
        }
        File[] children = folder.listFiles();
        if (children == null || children.length <= 0) {
            result.add(folder);
            return;
        }
        for (File child : children) {
            if (child.isFile()) {
                result.add(child);
            } else {
                collectFiles(child, result);
            }
        }
    }

    /**
     * This recursively adds the count and bytes of every regular file to the bean's running
     * totals. It does not reset them, so the caller supplies starting values, and unreadable
     * folders add nothing.
     */
    static void accumulateFolderInfo(File file, TransportBean folderBean) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    folderBean.sequence++;
                    folderBean.fileSize += child.length();
                } else {
                    accumulateFolderInfo(child, folderBean);
                }
            }
        }
    }

    /**
     * Example: base /sd/A and file /sd/A/b/c.txt have parent /sd/A/b, giving "b". A file directly
     * in /sd/A has a parent equal to the base and gets "".
     */
    private static String relativeFolderPath(File baseFolder, File file) {
        String basePath = baseFolder.getAbsolutePath();
        String parentPath = file.getParentFile().getAbsolutePath();
        if (parentPath.length() <= basePath.length() || !parentPath.startsWith(basePath)) {
            return "";
        }
        String relative = parentPath.substring(basePath.length());
        if (relative.startsWith(File.separator)) {
            relative = relative.substring(1);
        }
        return relative;
    }

    /**
     * A name counts as taken if either the file or its .tmp partner exists. Example: with
     * photo.jpg present and extension ".jpg", the loop tries "photo_1.jpg" (assuming
     * stripExtension yields "photo"); the extension is appended exactly as given.
     */
    public static String uniqueFilePath(String parentDir, String fileName, String extension) {
        File targetFile = new File(parentDir, fileName);
        File tmpFile = new File(parentDir, fileName + ".tmp");
        String base = FileUtils.stripExtension(fileName);
        String candidate = null;
        int counter = 0;
        while (targetFile.exists() || tmpFile.exists()) {
            counter++;
            candidate = base + "_" + counter + extension;
            targetFile = new File(parentDir, candidate);
            tmpFile = new File(parentDir, candidate + ".tmp");
        }
        // counter stays 0 only when the first name was free, so the unchanged fileName is
        // returned.
        return counter > 0 ? candidate : fileName;
    }

    /**
     * The installed APK of an app entry (fileType 6), found by its package name; null when the
     * app is gone.
     */
    public static File resolve(ProgressBean task) {
        // Any lookup failure, including a package that is not installed, returns null rather than
        // throwing.
        try {
            File apk = new File(AppContext.appContext.getPackageManager()
                    .getApplicationInfo(task.packageName, 0).sourceDir);
            return apk.isFile() ? apk : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static void fillTaskFromInfo(ProgressBean progress, TransportBean info) {
        // subCount comes from rawId for fileType 5 and from status for every other type.
        if (info.fileType == 5) {
            progress.subCount = info.rawId;
        } else {
            progress.subCount = info.status;
        }
        progress.nameKey = info.nameKey;
        progress.hasHash = 1;
        progress.filePath = info.filePath;
        progress.fileType = info.fileType;
        // The category id is stored as folderType, which sendTaskIntent sends as folder_type
        // whenever it is not 0.
        progress.folderType = info.categoryId;
        progress.fileSize = info.fileSize;
        progress.fileSizeText = FileUtils.formatSize(progress.fileSize);
        progress.modifyTime = info.modifyTime;
        progress.children = info.children;
        progress.progressRatio = info.progressRatio;
        if (info instanceof AppBean) {
            progress.packageName = ((AppBean) info).packageName;
        }
        progress.thumbnail = info.thumbnail;
        progress.pageIndex = info.pageIndex;
    }

    /**
     * The bytes read since lastModified are added to sortRank. Once more than 800 ms have passed
     * since seekPosition, the total is turned into bytes per second. Example: 400000 bytes over
     * 1000 ms reports 400000, after which the window and the total restart.
     */
    public static void updateSpeed(FileBean fileBean, long readBytes) {
        fileBean.heightValue = (int) (readBytes - fileBean.lastModified);
        fileBean.sortRank += fileBean.heightValue;
        long currentTime = System.currentTimeMillis();
        if (currentTime - fileBean.seekPosition > 800) {
            fileBean.updateOffset((long) (fileBean.sortRank * 1000.0F / (currentTime - fileBean.seekPosition)));
            fileBean.seekPosition = System.currentTimeMillis();
            fileBean.sortRank = 0;
        }
    }

    /**
     * These are the two action codes that mapActionCode can produce.
     */
    public static boolean isValidState(int state) {
        return state == 102 || state == 110;
    }

    /**
     * Map a file type to one of the two transport action codes.
     */
    private static int mapActionCode(int fileType) {
        switch (fileType) {
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return 110;
            default:
                return 102;
        }
    }
}
