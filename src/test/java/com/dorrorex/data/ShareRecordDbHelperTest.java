package com.dorrorex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrorex.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The history database: a new file gets the version-8 schema, and an old file is brought up to it. */
@RunWith(RobolectricTestRunner.class)
public class ShareRecordDbHelperTest {

    @Before
    public void setUp() {
        AppContext.appContext = RuntimeEnvironment.getApplication();
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    @Test
    public void newDatabaseHoldsEveryTable() {
        SQLiteDatabase db = new ShareRecordDbHelper().getWritableDatabase();
        assertEquals(8, db.getVersion());
        assertTrue(columns(db, "record").contains("speed"));
        assertTrue(columns(db, "connect").contains("android_ver"));
        assertTrue(columns(db, "feedback").contains("is_send"));
        assertTrue(columns(db, "transfer").contains("read_state"));
        assertTrue(columns(db, "transfer_folder_files").contains("folder_id"));
        db.close();
    }

    @Test
    public void versionOneFileIsUpgradedToTheSameColumns() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("share_record.db").getPath();
        RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE record(id INTEGER PRIMARY KEY, name TEXT, path TEXT, time INTEGER,"
                + " type INTEGER, fileType INTEGER, ext_1 TEXT, ext_2 TEXT)");
        old.execSQL("INSERT INTO record(name) VALUES('kept')");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new ShareRecordDbHelper().getWritableDatabase();
        assertEquals(8, db.getVersion());
        assertTrue(columns(db, "record").containsAll(java.util.Arrays.asList(
                "progress", "w_to_h_ratio", "file_count", "v_folder", "speed")));
        assertTrue(columns(db, "connect").containsAll(java.util.Arrays.asList("is_pc", "android_ver")));
        assertTrue(columns(db, "transfer").contains("read_state"));
        assertTrue(columns(db, "transfer_folder_files").contains("folder_id"));
        try (Cursor c = db.rawQuery("SELECT name FROM record", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("kept", c.getString(0));
        }
        db.close();
    }
}
