/*
 * Resolves filesystem locations: the app folder under external storage, a file path for a content,
 * file or document Uri, and the total capacity across the paths StoragePaths reports. Uri lookups
 * read the provider's _data column through queryDataColumn, which returns null on any failure.
 * Capacity sums StatFs block size times block count per path and counts an unmeasurable path as
 * zero.
 */
package com.ai.vshare.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.dorrorex.util.StoragePaths;

import java.io.File;

/**
 * Helpers for resolving app storage, media URIs, and storage usage.
 */
public final class StorageUtils {

    /**
     * The root is vshare directly under primary external storage, and cacheDir adds a cache child,
     * e.g. <external>/vshare/cache.
     */
    private static String appStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "vshare";
    }

    public static String cacheDir() {
        return appStorageRoot() + File.separator + "cache";
    }

    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            // Document URIs are handled per provider authority; anything else falls to the scheme
            // checks.
            if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    // External-storage ids look like volume:relative/path, and only the primary
                    // volume is resolved. For example, primary:DCIM/a.jpg becomes the external
                    // directory plus /DCIM/a.jpg. Other volumes fall through to return null.
                    String[] split = docId.split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    String downloadId = DocumentsContract.getDocumentId(uri);
                    // The download id must parse as a long; a non-numeric id throws, and the outer
                    // catch returns null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(downloadId).longValue());
                    return queryDataColumn(context, contentUri, null, null);
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String mediaDocId = DocumentsContract.getDocumentId(uri);
                    String[] mediaParts = mediaDocId.split(":");
                    String type = mediaParts[0];
                    Uri mediaUri = null;
                    // Media ids are type:id. A type other than image, video or audio leaves
                    // mediaUri null, and queryDataColumn turns any resulting failure into null.
                    if ("image".equals(type)) {
                        mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    return queryDataColumn(context, mediaUri, "_id=?", new String[]{mediaParts[1]});
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                String column = queryDataColumn(context, uri, null, null);
                // Plain content URIs fall back to the Uri's own path when no _data value is found.
                return column == null ? uri.getPath() : column;
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Reads _data from the first matching row only, and the cursor is closed in finally on every
     * path.
     */
    private static String queryDataColumn(Context context, Uri uri, String where, String[] args) {
        String[] projection = new String[]{"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, where, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                return path;
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The primary external path is measured with a mount-state check and every other path
     * directly. A path that cannot be measured adds 0 to the total.
     */
    public static long getTotalStorageBytes() {
        long total = 0;
        for (String path : StoragePaths.getInstance().mountedPaths) {
            if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(path)) {
                total += getExternalStorageBytes(path);
            } else {
                total += getBlockStorageBytes(path);
            }
        }
        return total;
    }

    private static long getBlockStorageBytes(String path) {
        try {
            File file = new File(path);
            StatFs stat = new StatFs(file.getPath());
            if (Build.VERSION.SDK_INT >= 18) {
                long bytesPerBlock = stat.getBlockSizeLong();
                long blockCount = stat.getBlockCountLong();
                return bytesPerBlock * blockCount;
            }
            // Before API 18, the int block size and count are widened before multiplying. For
            // example, 4096 bytes × 1,000,000 blocks = 4,096,000,000, which exceeds the int
            // maximum of 2,147,483,647.
            return (long) stat.getBlockSize() * (long) stat.getBlockCount();
        } catch (Exception e) {
            return 0;
        }
    }

    private static long getExternalStorageBytes(String path) {
        try {
            File file = new File(path);
            String state = Environment.getExternalStorageState();
            // Checks the primary storage state, not the given path's, and any state other than
            // mounted counts as 0 bytes.
            if (state.equals("mounted")) {
                StatFs stat = new StatFs(file.getPath());
                if (Build.VERSION.SDK_INT >= 18) {
                    long bytesPerBlock = stat.getBlockSizeLong();
                    long blockCount = stat.getBlockCountLong();
                    return bytesPerBlock * blockCount;
                }
                return (long) stat.getBlockSize() * (long) stat.getBlockCount();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
