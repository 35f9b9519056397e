/*
 * Builds storage path constants once, when the class loads, from Android's Environment
 * directories, a shared directory and the transfer save path.
 */
package com.dorrorex.junkclean.config;

import android.os.Environment;

import com.dorrorex.ShareConfig;
import com.dorrorex.config.TransferManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class JunkPaths {

    /**
     * The trailing separator means a prefix check against this string matches only paths inside
     * the directory, not a sibling whose name starts the same way.
     */
    private static final String downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
    private static final String bluetoothDir = Environment.getExternalStoragePublicDirectory("bluetooth").getAbsolutePath() + File.separator;
    private static final String ucDownloadsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "UCDownloads/";
    /**
     * This is computed during class initialisation, so TransferManager's singleton must be able to
     * return its save path whenever JunkPaths is first touched.
     */
    public static final String ucThumbDir = TransferManager.getInstance().getSavePath() + File.separator + ".ucThumb/";
    public static final String vmateCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "VMate/ugc/.wavideocache";

    public static final String[] downloadSegments = {"/download/"};
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> ignoredSegments = Arrays.asList("/.", "/LOST.DIR");

    public static final String[] excludedDirs = {ShareConfig.shareDir + File.separator, downloadsDir, bluetoothDir, ucDownloadsDir};
    /**
     * These entries, unlike excludedDirs, have no trailing separator.
     */
    public static final String[] systemDirs = {Environment.getDataDirectory().getAbsolutePath(), Environment.getRootDirectory().getAbsolutePath()};
    public static final String[] androidDirs = {Environment.getExternalStoragePublicDirectory("Android").getAbsolutePath()};
}
