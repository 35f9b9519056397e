/*
 * Lists the installed packages from the PackageManager and exposes those not under /system/ as a
 * read-only Cursor, so package data can be read like a media query result. Each query2 call builds
 * a new PackageCursor, which filters the list once when it is built. Column names and types come
 * from AppTableSchema. Every typed getter goes through valueAt, which maps the column's name to a
 * value computed from the PackageInfo at the cursor's current position. Numeric getters convert
 * Number values directly, parse any other value's text, and fall back to 0.
 */
package com.dorrorex.media.source;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.text.TextUtils;

import com.dorrorex.file2.ApkInfoHelper;
import com.dorrorex.file2.FileUtils;
import com.dorrorex.file2.GlobalConfig;
import com.dorrorex.file2.LogHolder;
import com.dorrorex.storage.schema.AppTableSchema;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state between calls, so each query2 reads the installed-package list anew.
 */
public final class AppSystemSource implements CursorSource {
    private static String TAG = "MSAppSysSource";

    @Override
    public final Cursor query2() {
        return queryApps();
    }

    private static Cursor queryApps() {
        // A missing application context is reported through LogHolder and is not thrown to the
        // caller.
        if (GlobalConfig.getContext() == null) {
            try {
                throw new AssertionError("FileManager not initialized");
            } catch (Throwable e) {
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            }
        }
        PackageCursor cursor = null;
        PackageManager pm = GlobalConfig.getContext().getPackageManager();
        if (pm != null) {
            // The cursor receives the raw package list; filtering happens in its constructor, so
            // getCount on the result already leaves out system packages.
            cursor = new PackageCursor(pm.getInstalledPackages(128), pm);
        }
        // Null when the context has no PackageManager.
        return cursor;
    }

    /**
     * AbstractCursor keeps the row position, and every getter reads the package at that position,
     * so values are worked out on demand and never cached per row.
     */
    final static class PackageCursor extends AbstractCursor {
        private List<PackageInfo> packages = null;
        private AppTableSchema columnMapper = new AppTableSchema();
        /**
         * Filled lazily from AppTableSchema on the first getColumnNames call and reused after
         * that.
         */
        private String[] columnNames = null;
        private PackageManager packageManager = null;
        private int cursorIndex = 0;
        private PackageInfo currentInfo = null;

        public PackageCursor(List<PackageInfo> packages, PackageManager packageManager) {
            super();

            // The list is filtered once here, so installs or removals after construction never
            // show in this cursor.
            this.packages = filterUserPackages(packages);
            this.packageManager = packageManager;
        }

        // Keeps only packages whose source paths are not under /system/.
        private static List<PackageInfo> filterUserPackages(List<PackageInfo> srcPackages) {
            // Starts empty, so a null input list gives a cursor with a count of 0 and not a null
            // cursor.
            List<PackageInfo> picks = new ArrayList<>();

            if (srcPackages != null) {
                for (PackageInfo pi : srcPackages) {
                    // Entries with an empty package name are dropped.
                    if (!TextUtils.isEmpty(pi.packageName)) {
                        // A package counts as system if either sourceDir or publicSourceDir starts
                        // with "/system/". An empty path counts as not system, so the second path
                        // is still checked.
                        boolean isSystem = TextUtils.isEmpty(pi.applicationInfo.sourceDir) ? false : pi.applicationInfo.sourceDir.startsWith("/system/");
                        if (!isSystem) {
                            isSystem = TextUtils.isEmpty(pi.applicationInfo.publicSourceDir) ? false : pi.applicationInfo.publicSourceDir.startsWith("/system/");
                        }

                        if (!isSystem) {
                            // The list holds what ApkInfoHelper.toReflected returns for each kept
                            // entry.
                            picks.add(ApkInfoHelper.toReflected(pi));
                        }
                    }
                }
            }

            return picks;
        }

        @Override
        protected final void finalize() {
            super.finalize();
        }

        @Override
        public final int getCount() {
            return packages != null ? packages.size() : 0;
        }

        @Override
        public final String[] getColumnNames() {
            if (columnNames == null) {
                columnNames = columnMapper.getColumnNames();
            }

            return columnNames;
        }

        @Override
        public final int getType(int columnIdx) {
            // The type is looked up by index in the schema and does not depend on the current
            // row's value.
            return columnMapper.getColumnType(columnIdx);
        }

        @Override
        public final String getString(int columnIdx) {
            // Null when there is no current row, the column name is unknown, or the value itself
            // is null.
            String ret = null;
            Object v = valueAt(columnIdx);
            if (v != null) {
                ret = v.toString();
            }
            return ret;
        }

        @Override
        public final short getShort(int columnIdx) {
            short ret = 0;
            Object v = valueAt(columnIdx);
            if (v != null) {
                // Numbers are narrowed directly, so a file length of 70000 read here wraps to 4464
                // (70000 minus 65536). Text is parsed, and text that does not parse gives 0 after
                // a log call.
                if (v instanceof Number) {
                    ret = ((Number)v).shortValue();
                } else {
                    try {
                        ret = Short.parseShort(v.toString());
                    } catch (Exception e) {
                        String s = TAG;
                        "getShort:".concat(String.valueOf(columnIdx));
                        LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                    }
                }
            }
            return ret;
        }

        @Override
        public final int getInt(int columnIdx) {
            int ret = 0;
            Object v = valueAt(columnIdx);
            if (v != null) {
                if (v instanceof Number) {
                    // Same conversion as getShort. Text "42" gives 42, while "4.2" fails
                    // Integer.parseInt and gives 0.
                    ret = ((Number)v).intValue();
                } else {
                    try {
                        ret = Integer.parseInt(v.toString());
                    } catch (Exception e) {
                        String s = TAG;
                        "getInt:".concat(String.valueOf(columnIdx));
                        LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                    }
                }
            }
            return ret;
        }

        @Override
        public final long getLong(int columnIdx) {
            long ret = 0;
            Object v = valueAt(columnIdx);
            if (v != null) {
                if (v instanceof Number) {
                    // Sizes and the second-valued dates are stored as Long, so they take the
                    // Number branch here with no loss.
                    ret = ((Number)v).longValue();
                } else {
                    try {
                        ret = Long.parseLong(v.toString());
                    } catch (Exception e) {
                        String s = TAG;
                        "getLong:".concat(String.valueOf(columnIdx));
                        LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                    }
                }
            }
            return ret;
        }

        @Override
        public final float getFloat(int columnIdx) {
            float ret = 0;
            Object v = valueAt(columnIdx);
            if (v != null) {
                if (v instanceof Number) {
                    // A Long file size above 2^24 is rounded when it is converted to float.
                    ret = ((Number)v).floatValue();
                } else {
                    try {
                        ret = Float.parseFloat(v.toString());
                    } catch (Exception e) {
                        String s = TAG;
                        "getFloat:".concat(String.valueOf(columnIdx));
                        LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                    }
                }
            }

            return ret;
        }

        @Override
        public final double getDouble(int columnIdx) {
            double ret = 0;
            Object v = valueAt(columnIdx);
            if (v != null) {
                if (v instanceof Number) {
                    ret = ((Number)v).doubleValue();
                } else {
                    try {
                        ret = Double.parseDouble(v.toString());
                    } catch (Exception e) {
                        String s = TAG;
                        "getDouble:".concat(String.valueOf(columnIdx));
                        LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                    }
                }
            }
            return ret;
        }

        @Override
        public final boolean isNull(int columnIdx) {
            // Also true when there is no current row or the column name matches no case, because
            // valueAt returns null then.
            return valueAt(columnIdx) == null;
        }

        private PackageInfo currentPackage() {

            PackageInfo pi = null;

            // getPosition is -1 before the first move and equals getCount after the last move, so
            // the range check gives null outside the rows.
            int pos = getPosition();
            if (packages != null && pos >= 0 && pos < packages.size()) {
                pi = packages.get(pos);
            }

            return pi;
        }

        private Object valueAt(int columnIdx) {
            Object v = null;

            PackageInfo pi = currentPackage();
            if (pi != null) {

                // Values are picked by column name, so this mapping works whatever order the
                // schema lists its columns in.
                String columnName = getColumnName(columnIdx);
                switch (columnName) {
                    case "is_system":
                        // 1 when the APK path starts with "/system", otherwise 0.
                        v = pi.applicationInfo.sourceDir.startsWith("/system") ?
                                Integer.valueOf(1) : Integer.valueOf(0);
                        break;
                    case "versioncode":
                        v = pi.versionCode;
                        break;
                    // _size and date_modified read the APK file on disk each time they are
                    // requested.
                    case "_size": {
                        File file = new File(pi.applicationInfo.sourceDir);
                        v = file.length();
                    }
                    break;
                    case "_display_name":
                        v = FileUtils.fileName(pi.applicationInfo.sourceDir);
                        break;
                    case "date_firstinstall":
                        // Install and update times are in milliseconds and are cut to whole
                        // seconds, e.g. 1700000000123 becomes 1700000000.
                        v = pi.firstInstallTime / 1000;
                        break;
                    case "date_lastupdate":
                        v = pi.lastUpdateTime / 1000;
                        break;
                    case "package":
                        v = pi.packageName;
                        break;
                    case "date_modified": {
                        File file = new File(pi.applicationInfo.sourceDir);
                        v = file.lastModified() / 1000;
                    }
                    break;
                    case "media_type":
                        v = 0;
                        break;
                    case "date_added":
                        // Set to the clock at read time, so two reads of the same row can return
                        // different values.
                        v = System.currentTimeMillis() / 1000;
                        break;
                    case "mime_type":
                        v = "application/vnd.android.package-archive";
                        break;
                    case "title":
                        // Takes the label ApkInfoHelper returns for the package and strips every
                        // non-breaking space (U+00A0) from it.
                        v = ApkInfoHelper.getAppLabel(pi).replace("\u00a0", "");
                        break;
                    case "_data":
                        v = pi.applicationInfo.sourceDir;
                        break;
                    case "versionname":
                        v = pi.versionName;
                        break;
                    case "_id":
                        // The id is the row position counted from 1, so row 0 gets id 1. Ids
                        // depend on the filtered list's order in this query.
                        v = getPosition() + 1;
                        break;
                    // Column names with no case leave the value null.
                    default:
                        break;
                }
            }

            return v;
        }
    }
}
