/*
 * Path-string helpers, a recursive file listing, MIME lookup by extension, and the mapping between
 * file names, category codes and content URIs. typeOf turns a name into a code by matching the
 * extension lists held in GlobalConfig: 1 audio, 2 video, 3 image, 4 APK, 5 archive, 6 document, 7
 * text, 0 anything else. baseUriForType and categoryUri turn a code into a MediaStore or MediaUris
 * URI.
 */
package com.dorrorex.file2;

import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dorrorex.sync.MediaUris;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class FileUtils {

    public static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String sdcardPath = "/sdcard";

    public static String join(String path, String subPath) {
        // needSeparator is true when a separator is already at the boundary, and then none is
        // added. join("/a/", "b") and join("/a", "b") both give "/a/b", join("/a/", "/b") gives
        // "/a//b", and join("", "b") gives "/b".
        boolean needSeparator = path.length() > 0 && path.charAt(path.length() - 1) == File.separatorChar;
        needSeparator = needSeparator || subPath.length() > 0 && subPath.charAt(0) == File.separatorChar;

        StringBuilder sb = null;
        if (needSeparator) {
            sb = new StringBuilder();
            sb.append(path);
        } else {
            sb = new StringBuilder();
            sb.append(path);
            sb.append(File.separatorChar);
        }
        sb.append(subPath);
        return sb.toString();
    }

    /**
     * Walks breadth-first with a queue, so results list the top level first and then each
     * directory's children. The filter applies at every level, so a directory it rejects is
     * neither listed nor entered. A missing folder, a plain file or an unreadable top listing
     * gives an empty list.
     */
    public static List<File> listRecursive(File folder, FileFilter filter) {
        List<File> filteredResult = new ArrayList<>();
        if (!folder.exists() || folder.isFile()) {
            return filteredResult;
        }

        File[] files = folder.listFiles(filter);
        if (files == null) {
            return filteredResult;
        }

        int idx;
        int cnt;

        List<File> temp = Arrays.asList(files);
        LinkedList<File> fileList = new LinkedList<File>(temp);
        while (!fileList.isEmpty()) {
            File currentFile = fileList.removeFirst();
            filteredResult.add(currentFile);

            // recursive
            if (currentFile.isDirectory()) {
                files = currentFile.listFiles(filter);
                if (files != null) {
                    temp = Arrays.asList(files);
                    for (idx = 0, cnt = temp.size(); idx < cnt; idx++) {
                        fileList.addLast(temp.get(idx));
                    }
                }
            }
        }
        return filteredResult;
    }

    /**
     * "/a/b" gives "/a", "/a" gives "/", and "a" gives "". A trailing separator is dropped first,
     * so "/a/b/" gives "/a" and "/a/" gives "/" through the max with 1. Null or empty input is
     * returned as is.
     */
    public static String parentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        int pathSeparatorIndex = path.lastIndexOf(File.separatorChar);
        if (pathSeparatorIndex < 0) {
            return "";
        } else if (pathSeparatorIndex == 0) {
            return path.substring(0, 1);
        } else if (pathSeparatorIndex == path.length() - 1) {
            String subPath = path.substring(0, pathSeparatorIndex);
            pathSeparatorIndex = subPath.lastIndexOf(File.separatorChar);
            return pathSeparatorIndex < 0 ? "" : subPath.substring(0, Math.max(pathSeparatorIndex, 1));
        }
        return path.substring(0, pathSeparatorIndex);
    }

    /**
     * Ignores one trailing separator: "/a/b.txt" gives "b.txt", "/a/b/" gives "b", and a name
     * without separators is returned whole.
     */
    public static String fileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        int separatorIndex = path.lastIndexOf(File.separatorChar);
        if (separatorIndex < 0) {
            return path;
        }
        if (separatorIndex == path.length() - 1) {
            path = path.substring(0, separatorIndex);
            separatorIndex = path.lastIndexOf(File.separatorChar);
        }
        return path.substring(separatorIndex + 1);
    }

    /**
     * Case-insensitive suffix test. An empty extension list matches every name, so in typeOf an
     * empty list claims every name that reaches it.
     */
    private static boolean endsWithAny(String name, List<String> extensions) {
        final String nameWithLowerCase = name.toLowerCase();
        if (extensions.size() == 0) {
            return true;
        }
        for (String ext : extensions) {
            if (nameWithLowerCase.endsWith(ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cuts at the last dot, so "b.tar.gz" gives "b.tar". A name with no dot gives "" rather than
     * the name, and ".hidden" also gives "".
     */
    public static String fileNameWithoutExtension(String path) {
        String fileName = fileName(path);
        if (!TextUtils.isEmpty(fileName)) {
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex >= 0 && dotIndex < fileName.length()) {
                return fileName.substring(0, dotIndex);
            }
        }
        return "";
    }

    /**
     * Returns null when MimeTypeMap does not know the extension.
     */
    public static String mimeType(String path) {
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(path);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getMimeTypeFromExtension(fileExtension);
    }

    public static boolean exists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Only codes 1 to 3 have their own MediaStore tables; every other code uses the external Files
     * table.
     */
    public static Uri baseUriForType(int category) {
        Uri baseUri = null;
        switch (category) {
            case 3:
                baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case 2:
                baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case 1:
                baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                baseUri = MediaStore.Files.getContentUri("external");
                break;
        }
        return baseUri;
    }

    public static Uri categoryUri(int category) {
        Uri baseUri = null;
        switch (category) {
            case 3:
                baseUri = MediaUris.ImageUris.getUri();
                break;
            case 1:
                baseUri = MediaUris.AudioUris.getUri();
                break;
            case 2:
                baseUri = MediaUris.VideoUris.getUri();
                break;
            case 5:
                baseUri = MediaUris.ArchiveUris.getUri();
                break;
            case 4:
                baseUri = MediaUris.PackageUris.getUri();
                break;
            case 6:
                baseUri = MediaUris.DocumentUris.getUri();
                break;
            case 7:
                baseUri = MediaUris.TextUris.getUri();
                break;
            default:
                baseUri = MediaUris.FileUris.getUri();
                break;
        }
        return baseUri;
    }

    /**
     * Lists are checked in a fixed order and the first match wins, so an extension in both the
     * image and audio lists counts as image. GlobalConfig must already hold a config.
     */
    public static int typeOf(String fileName) {
        if (endsWithAny(fileName, GlobalConfig.getConfig().imageExtensions)) {
            return 3;
        } else if (endsWithAny(fileName, GlobalConfig.getConfig().audioExtensions)) {
            return 1;
        } else if (endsWithAny(fileName, GlobalConfig.getConfig().videoExtensions)) {
            return 2;
        } else if (endsWithAny(fileName, GlobalConfig.getConfig().apkExtensions)) {
            return 4;
        } else if (endsWithAny(fileName, GlobalConfig.getConfig().archiveExtensions)) {
            return 5;
        } else if (endsWithAny(fileName, GlobalConfig.getConfig().documentExtensions)) {
            return 6;
        } else if (endsWithAny(fileName, GlobalConfig.getConfig().textExtensions)) {
            return 7;
        } else {
            return 0;
        }
    }
}
