package com.dorrorex.core.scan;

import android.text.TextUtils;

import com.dorrorex.scan.ScanConfig;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.sync.MediaUris;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Builds a ScanConfig for the core scanner. Every config includes MediaUris.FileUris.scanUris.
 */
public final class FileScanner {


    /**
     * Here filterPath becomes filter paths, not scan URIs, and results pass through removeInvalid.
     */
    public static List<FileEntry> listFolders(boolean certainType, String... filterPath) {
        ScanConfig.ScanConfigBuilder builder = new ScanConfig.ScanConfigBuilder();
        builder.mode = 0;
        builder.certainType = certainType;
        ScanConfig.ScanConfigBuilder configBuilder = builder.setFilterPaths(filterPath);
        configBuilder.excludes = MediaUris.FileUris.scanUris;
        ScanConfig scanConfig = configBuilder.build();
        return queryFiles(scanConfig);
    }

    public static List<FileEntry> listFilesOfType(int mFileType, String... filterPath) {
        ScanConfig.ScanConfigBuilder builder = new ScanConfig.ScanConfigBuilder();
        builder.mode = mFileType;
        ScanConfig.ScanConfigBuilder configBuilder = builder.setFilterPaths(filterPath);
        configBuilder.excludes = MediaUris.FileUris.scanUris;
        ScanConfig scanConfig = configBuilder.build();
        return queryFiles(scanConfig);
    }

    /**
     * The returned list is the scanner's list, trimmed in place by removeInvalid.
     */
    public static List<FileEntry> queryFiles(ScanConfig config) {
        com.dorrorex.scan.FileScanner.getInstance();
        List<FileEntry> fileInfos = com.dorrorex.scan.FileScanner.scan(config).getItems();
        removeInvalid(fileInfos, config);
        return fileInfos;
    }

    /**
     * Here filterPath entries are placed ahead of the shared scan URIs instead of being used as
     * filters. Results are not passed through removeInvalid, so missing files can remain.
     */
    public static List<FileEntry> listAllFiles(int mFileType, String... filterPath) {
        List<String> mScanUris = new ArrayList<>(Arrays.asList(filterPath));
        mScanUris.addAll(MediaUris.FileUris.scanUris);
        ScanConfig.ScanConfigBuilder builder = new ScanConfig.ScanConfigBuilder();
        builder.mode = mFileType;
        builder.excludes = mScanUris;
        ScanConfig scanConfig = builder.build();
        com.dorrorex.scan.FileScanner.getInstance();
        return com.dorrorex.scan.FileScanner.scan(scanConfig).getItems();
    }

    /**
     * Unfiltered count, matching listAllFiles rather than the trimmed listFilesOfType results.
     */
    public static int countAllFiles(int mFileType, String... filterPath) {
        List<String> mScanUris = new ArrayList<>(Arrays.asList(filterPath));
        mScanUris.addAll(MediaUris.FileUris.scanUris);
        ScanConfig.ScanConfigBuilder builder = new ScanConfig.ScanConfigBuilder();
        builder.mode = mFileType;
        builder.excludes = mScanUris;
        ScanConfig scanConfig = builder.build();
        com.dorrorex.scan.FileScanner.getInstance();
        return com.dorrorex.scan.FileScanner.scan(scanConfig).getCount();
    }

    /**
     * Like listAllFiles with a minimum size. Results are not passed through removeInvalid either.
     */
    public static List<FileEntry> listFilesMinSize(int mFileType, long minSize, String... filterPath) {
        List<String> mScanUris = new ArrayList<>();
        mScanUris.addAll(Arrays.asList(filterPath));
        mScanUris.addAll(MediaUris.FileUris.scanUris);
        ScanConfig.ScanConfigBuilder builder = new ScanConfig.ScanConfigBuilder();
        builder.mode = mFileType;
        builder.excludes = mScanUris;
        builder.minSize = minSize;
        ScanConfig scanConfig = builder.build();
        com.dorrorex.scan.FileScanner.getInstance();
        return com.dorrorex.scan.FileScanner.scan(scanConfig).getItems();
    }

    /**
     * minSize is an int here, widened when stored in the builder.
     */
    public static int countFilesMinSize(int mFileType, int minSize, String... filterPath) {
        List<String> mScanUris = new ArrayList<>(Arrays.asList(filterPath));
        mScanUris.addAll(MediaUris.FileUris.scanUris);
        ScanConfig.ScanConfigBuilder builder = new ScanConfig.ScanConfigBuilder();
        builder.mode = mFileType;
        builder.excludes = mScanUris;
        builder.minSize = minSize;
        ScanConfig scanConfig = builder.build();
        com.dorrorex.scan.FileScanner.getInstance();
        return com.dorrorex.scan.FileScanner.scan(scanConfig).getCount();
    }

    // drops entries without a path and those whose kind does not match the config
    private static void removeInvalid(List<FileEntry> lists, ScanConfig config) {
        // The list must support removal through its iterator.
        Iterator<FileEntry> iterator = lists.iterator();
        while (iterator.hasNext()) {
            FileEntry info = iterator.next();
            if (TextUtils.isEmpty(info.path)) {
                iterator.remove();
                continue;
            }
            File file = new File(info.path);
            // A path that no longer exists fails both isDirectory and isFile, so it is dropped in
            // either mode.
            if (config.directoryOnly) {
                if (!file.isDirectory()) {
                    iterator.remove();
                }
            } else {
                if (!file.isFile()) {
                    iterator.remove();
                }
            }
        }
    }
}
