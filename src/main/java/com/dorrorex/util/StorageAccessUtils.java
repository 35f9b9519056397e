/*
 * Manages persisted Storage Access Framework grants for removable volumes. persistUriPermission
 * accepts a picked tree only when it is the root of a non-primary volume, saves its URI string in
 * the default SharedPreferences under the caller's key, and takes a persistable grant.
 * getStoredUri and hasStoredPermission read that key back and check the grant against the
 * resolver's persisted permissions.
 */
package com.dorrorex.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理可移动存储的读写访问权限
 * 
 *
 */
public final class StorageAccessUtils {

    /**
     * Returns the paths of volumes flagged removable, in StoragePaths order.
     */
    public static List<String> getPersistedPaths() {
        List<String> uritemp = new ArrayList<>();
        for (StoragePaths.VolumeInfo volume : StoragePaths.getInstance().volumes) {
            if (volume.removable)
                uritemp.add(volume.path);
        }

        return uritemp;
    }

    public static boolean isUriPermitted(Uri uri) {
        // Before KitKat there are no persisted URI grants, so every URI, null included, counts as
        // permitted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        if (uri != null) {
            List<UriPermission> permissions = AppContext.appContext.getContentResolver().getPersistedUriPermissions();
            if (permissions.size() > 0) {
                for (int i = 0, l = permissions.size(); i < l; i++) {
                    UriPermission permission = permissions.get(i);
                    // A match needs both read and write granted on exactly this URI.
                    if (uri.equals(permission.getUri()) && permission.isReadPermission()
                            && permission.isWritePermission()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean persistUriPermission(Activity activity, Intent intent, String key) {
        try {
            Uri uri = intent.getData();
            String documentId = DocumentsContract.getDocumentId(DocumentFile.fromTreeUri(activity, uri).getUri());
            boolean permitted = false;
            // 仅接受非主存储的根目录
            if (!TextUtils.isEmpty(documentId)) {
                // Java's split drops trailing empty strings, so a root id ending in ':' splits to
                // one element, while an id naming a folder splits to two; the check then rejects
                // the primary volume.
                String[] split = documentId.split(":");
                if (split.length == 1 && !split[0].equals("primary")) {
                    permitted = true;
                }
            }

            if (permitted) {
                PreferenceManager.getDefaultSharedPreferences(AppContext.appContext).edit()
                        .putString(key, uri == null ? "" : uri.toString()).apply();
                // Only the read and write grant bits from the result intent are kept, since those
                // are the ones takePersistableUriPermission accepts.
                int takeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                        .FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                return true;
            }
        } catch (Throwable e) {
        }

        return false;
    }

    public static Uri getStoredUri(String key) {
        try {
            String persistedUri = PreferenceManager.getDefaultSharedPreferences(AppContext
                    .appContext).getString(key, null);
            if (persistedUri != null) {
                return Uri.parse(persistedUri);
            }
        } catch (Throwable e) {
        }

        return null;
    }

    public static boolean hasStoredPermission(String key) {
        Uri uri = getStoredUri(key);
        return isUriPermitted(uri);
    }
}
