/*
 * Supplies attribute values for an APK file, taking them either from the current row of a media
 * cursor or from the package metadata of the file at the given path. parse picks the source. A
 * cursor with a mime_type column has its row copied into values; otherwise the PackageInfo is
 * looked up through the cache. getRawValue answers from values first and from packageInfo second.
 * Any name it cannot answer returns null, so MediaAttrParser falls back to its path-based
 * defaults. Both fields are reset on every parse, so each call describes only the latest path.
 */
package com.dorrorex.storage.parser;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.dorrorex.file2.ApkInfoHelper;
import com.dorrorex.file2.FileUtils;
import com.dorrorex.file2.LogHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class AppAttrParser
        extends MediaAttrParser {

    private static String tag = "AppMediaParser";

    /**
     * Column values copied from the cursor row, keyed by column name. A SQL NULL column is stored
     * as a null value, which getRawValue treats as absent.
     */
    private Map<String, Object> values = new HashMap<String, Object>();

    private PackageManager packageManager = null;

    /**
     * Package metadata for the current path. It stays null when the values came from a cursor or
     * when the lookup found nothing.
     */
    private PackageInfo packageInfo = null;

    public AppAttrParser(PackageManager packageManager) {
        super();
        this.packageManager = packageManager;
    }

    @Override
    public final boolean parse(String path, Cursor cursor) {
        if (!super.parse(path, cursor)) {
            return false;
        }

        values.clear();
        packageInfo = null;
        // True when there is no cursor or the cursor lacks a mime_type column; in that case the
        // package lookup is taken instead of copying the row.
        boolean validParam =
                cursor == null || cursor.getColumnIndex("mime_type") == -1;
        if (!validParam) {
            if (values.size() > 0) {
                return true;
            }
            // Copies the cursor's current row, so the caller must have positioned it first. Each
            // value keeps its SQLite storage type; for example, an INTEGER column arrives as a
            // Long.
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        values.put(cursor.getColumnName(i), cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        values.put(cursor.getColumnName(i), cursor.getFloat(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        values.put(cursor.getColumnName(i), cursor.getString(i));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        values.put(cursor.getColumnName(i), cursor.getBlob(i));
                        break;
                    default:
                        values.put(cursor.getColumnName(i), null);
                        break;
                }
            }
            return true;
        }
        // An empty path or a missing PackageManager leaves packageInfo null, so parse returns
        // false.
        if (!TextUtils.isEmpty(path) && packageManager != null) {
            "getSimplePackageInfoByPath ".concat(String.valueOf(path));
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            packageInfo = ApkInfoHelper.PackageInfoCache.getInstance().getPackageInfo(packageManager, path);
        }
        return packageInfo != null;
    }

    @Override
    protected final Object getRawValue(String name) {
        Object value = null;
        value = values.get(name);
        if (value != null) {
            return value;
        }

        PackageInfo info = packageInfo;
        if (info != null) {
            switch (name) {
                case "title":
                    value = ApkInfoHelper.getAppLabel(info).replace("\u00A0", "");
                    break;
                case "_display_name":
                    value = FileUtils.fileName(info.applicationInfo.sourceDir);
                    break;
                case "package":
                    value = info.packageName;
                    break;
                case "versionname":
                    value = info.versionName;
                    break;
                case "versioncode":
                    // 安装版本
                    value = info.versionCode;
                    break;
                case "date_added":
                    // date_added is the time of this call in seconds, not a stored install time.
                    value = System.currentTimeMillis() / 1000;
                    break;
                case "date_modified":
                    // Reads the path stored by the base parse. The modification time is converted
                    // from milliseconds to seconds.
                    value = new File(this.path).lastModified() / 1000;
                    break;
                case "mime_type":
                    value = "application/vnd.android.package-archive";
                    break;
                case "media_type":
                    value = 0;
                    break;
                case "date_firstinstall":
                    value = info.firstInstallTime / 1000;
                    break;
                case "date_lastupdate":
                    value = info.lastUpdateTime / 1000;
                    break;
                case "is_system":
                    // Only the path prefix decides the value: an APK under /system/app gives 1,
                    // and one under /sdcard gives 0.
                    boolean system = this.path.startsWith("/system");
                    value = (system) ? 1 : 0;
                    break;
                default:
                    value = null;
                    break;
            }
        }
        return value;
    }

}
