/*
 * Looks up a cached md5 for a file through a single shared instance, which is created when
 * InstanceHolder is first loaded and owns one database helper.
 */
package com.dorrorex.junkclean.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class JunkMd5Dao {

    public JunkDatabaseHelper helper = new JunkDatabaseHelper();

    private JunkMd5Dao() {

    }

    /**
     * Returns the md5 only when path, size and last-modify all match; with no matching row it
     * returns null, and with several it returns the first. The cursor is closed even if the query
     * throws.
     */
    public final String queryMd5(String path, long size, long lastModify) {
        String md5 = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("junk_md5", new String[]{"md5"}, "path =? and size = ? and last_modify = ?",
                    new String[]{path, String.valueOf(size), String.valueOf(lastModify)}, null, null, null);
            if (cursor.getCount() <= 0) {
                md5 = null;
            } else {
                cursor.moveToFirst();
                md5 = cursor.getString(cursor.getColumnIndex("md5"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return md5;
    }

    public static final class InstanceHolder {
        private static JunkMd5Dao instance = new JunkMd5Dao();

        public static JunkMd5Dao getInstance() {
            return instance;
        }

    }
}
