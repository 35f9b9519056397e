package com.dorrorex.scan;

import com.dorrorex.event.EventDispatcher;
import com.dorrorex.file.FileDeleter;
import com.dorrorex.file.SwofConfig;
import com.dorrorex.file2.GlobalConfig;
import com.dorrorex.file2.TaskExecutor;
import com.dorrorex.filesource.ScanMediaFoldersRunnable;
import com.dorrorex.filesource.ScanPathsRunnable;
import com.dorrorex.filesource.ShareMonitorWrapper;
import com.dorrorex.filesource.StopWatchingRunnable;
import com.dorrorex.media.ItemProvider;
import com.dorrorex.media.MediaEventListener;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.search.file.ApkFileListSearcher;
import com.dorrorex.search.file.GeneralFileListSearcher;
import com.dorrorex.search.media.AppFileSearcher;
import com.dorrorex.search.media.ArchiveFileSearcher;
import com.dorrorex.search.media.AudioFileSearcher;
import com.dorrorex.search.media.DefaultFileSearcher;
import com.dorrorex.search.media.GenericFileSearcher;
import com.dorrorex.search.media.ImageFileSearcher;
import com.dorrorex.search.media.MediaFileSearcher;
import com.dorrorex.search.media.MediaStoreFileSearcher;
import com.dorrorex.search.media.UnsupportedMediaSearcher;
import com.dorrorex.search.media.VideoFileSearcher;
import com.dorrorex.sync.MediaSync;

import java.io.File;
import java.util.List;

/**
 * Entry to the file index: syncs media types into the file_store provider, answers scans from
 * it, keeps it up to date by watching storage, and deletes files from disk and index.
 */
public final class FileScanner {

    private static final FileScanner INSTANCE = new FileScanner();

    public static FileScanner getInstance() {
        return INSTANCE;
    }

    public static void setConfig(SwofConfig config) {
        GlobalConfig.mergeConfig(config);
    }

    public static boolean isReady() {
        return GlobalConfig.getConfig() != null;
    }

    /**
     * Syncs the given media types into the index, then all files.
     */
    public static void scan(int[] types) {
        MediaSync.syncTypes(types);
    }

    /**
     * Chooses the searcher for config.mediaType. Roots given for plain files (0) or text (7) are
     * walked on disk; plain files come from MediaStore when it holds external storage, else from
     * the index that the disk walk filled.
     */
    @SuppressWarnings("unchecked")
    public static ItemProvider<FileEntry> scan(ScanConfig config) {
        ItemProvider<? extends FileEntry> provider;
        boolean walk = config.paths != null && config.paths.length > 0;
        switch (config.mediaType) {
            case 0:
                if (walk) {
                    provider = new GeneralFileListSearcher(config);
                } else if (GlobalConfig.isEnabled()) {
                    provider = new MediaStoreFileSearcher(config);
                } else {
                    provider = new DefaultFileSearcher(config);
                }
                break;
            case 1:
                provider = new AudioFileSearcher(config);
                break;
            case 2:
                provider = new VideoFileSearcher(config);
                break;
            case 3:
                provider = new ImageFileSearcher(config);
                break;
            case 4:
                provider = new AppFileSearcher(config);
                break;
            case 5:
                provider = new GenericFileSearcher(config);
                break;
            case 6:
                provider = new MediaFileSearcher(config);
                break;
            case 7:
                provider = walk ? new ApkFileListSearcher(config) : new ArchiveFileSearcher(config);
                break;
            default:
                provider = new UnsupportedMediaSearcher(config);
        }
        return (ItemProvider<FileEntry>) provider;
    }

    /**
     * Starts watching storage and the media store; changed paths are synced into the index.
     */
    public static void start() {
        ShareMonitorWrapper monitor = ShareMonitorWrapper.getInstance();
        EventDispatcher.getInstance().addListener(monitor);
        TaskExecutor.getInstance().post(new ScanMediaFoldersRunnable(monitor, GlobalConfig.getContext()));
    }

    /**
     * Watches more folders, with their subfolders.
     */
    public static void scanPaths(List<String> paths) {
        new ScanPathsRunnable(ShareMonitorWrapper.getInstance(), paths).run();
    }

    public static void stop() {
        ShareMonitorWrapper monitor = ShareMonitorWrapper.getInstance();
        EventDispatcher.getInstance().removeListener(monitor);
        new StopWatchingRunnable(monitor.sourceManager).run();
    }

    /**
     * Deletes from disk, then drops the path from the index.
     */
    public static boolean deleteFile(File file) {
        return FileDeleter.deleteFile(file);
    }

    public static void addListener(MediaEventListener listener) {
        EventDispatcher.getInstance().addListener(listener);
    }

    public static void removeListener(MediaEventListener listener) {
        EventDispatcher.getInstance().removeListener(listener);
    }
}
