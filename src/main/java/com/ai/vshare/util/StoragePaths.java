/*
 * Shared static paths and state: a downloads folder under external storage, plus mutable language
 * and selectedPath strings; LocaleHelper writes language.
 */
package com.ai.vshare.util;

import android.os.Environment;

import java.io.File;

public final class StoragePaths {
    public static final String ucDownloadDir = 
        Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "UCDownloads";
    public static String language = "";
    public static String selectedPath = "";
}
