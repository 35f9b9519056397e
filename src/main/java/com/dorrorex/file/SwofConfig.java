package com.dorrorex.file;

import android.net.Uri;

import com.dorrorex.listener.Tag;
import com.dorrorex.listener.TaskRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File-scan settings, built at start and handed to GlobalConfig.mergeConfig (also used as the
 * scanner's config of content URIs). The extension lists are matched as name suffixes by
 * file2.FileUtils.typeOf; a null taskRunner or logger means the built-in defaults.
 */
public class SwofConfig {
    public List<String> imageExtensions = list(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");
    public List<String> audioExtensions = list(".mp3", ".wav", ".aac", ".m4a", ".ogg", ".flac", ".amr", ".wma", ".mid");
    public List<String> videoExtensions = list(".mp4", ".3gp", ".mkv", ".avi", ".flv", ".wmv", ".mov", ".webm", ".rmvb", ".ts");
    public List<String> apkExtensions = list(".apk");
    public List<String> archiveExtensions = list(".zip", ".rar", ".7z", ".tar", ".gz");
    public List<String> documentExtensions = list(".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf");
    public List<String> textExtensions = list(".txt", ".log", ".xml", ".json", ".html", ".htm");
    public List<String> extras;
    public TaskRunner taskRunner;
    public Tag logger;
    public List<String> excludedPaths = new ArrayList<>();

    public Uri audioUri, videoUri, imageUri, packageUri, documentUri, archiveUri, textUri, fileUri;
    public Uri extra1, extra2;

    private static List<String> list(String... extensions) {
        return new ArrayList<>(Arrays.asList(extensions));
    }

    public static final class Builder {
        public Uri audioUri, videoUri, imageUri, packageUri, documentUri, archiveUri, textUri, fileUri;
        public Uri extra1, extra2;
    }
}
