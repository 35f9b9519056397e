/*
 * Supplies attributes for a media file from a MediaStore-style row. The row is either the one the
 * caller's cursor points at or one fetched by querying the content provider for the file's path.
 * parse clears the previous values and fills them from whichever row applies. getRawValue reads
 * only those values, so any name not in the row falls through to MediaAttrParser's path-based
 * defaults. parse returns true whenever the base parse does, even when no row was found.
 */
package com.dorrorex.storage.parser;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.dorrorex.file2.FileUtils;
import com.dorrorex.file2.GlobalConfig;
import com.dorrorex.file2.LogHolder;
import com.dorrorex.file2.StringBuilderUtil;

import java.util.HashMap;
import java.util.Map;

public final class MediaFileAttrParser
        extends DefaultAttrParser {

    private static String tag = "MediaFileAttributeParser";

    private Map<String, Object> values = new HashMap<String, Object>();

    /**
     * Columns requested when parse has to run its own query; passed straight to
     * ContentResolver.query.
     */
    private String[] projection = null;

    /**
     * Selects the content URI that parse queries, via FileUtils.baseUriForType.
     */
    private int fileType = 0;

    public MediaFileAttrParser(int fileType, String[] projection) {
        super();
        this.projection = projection;
        this.fileType = fileType;
    }

    @Override
    public final boolean parse(String path, Cursor cursor) {
        if (!super.parse(path, cursor)) {
            return false;
        }

        values.clear();
        if (cursor != null && cursor.getColumnIndex("mime_type") != -1) {
            fillFromCursor(cursor);
        } else {
            // A non-null cursor without a mime_type column is ignored and leaves values empty.
            if (cursor == null) {
                Cursor queryCursor = null;
                try {
                    ContentResolver resolver =
                            GlobalConfig.getContext().getContentResolver();
                    Uri uri = FileUtils.baseUriForType(fileType);
                    StringBuilder selection = new StringBuilder();
                    StringBuilderUtil.appendGroup(selection, "_data = ? ", "AND");
                    // The path is bound as a selection argument, so it is matched exactly against
                    // _data without any quoting.
                    queryCursor = resolver.query(uri, projection,
                            selection.toString(),
                            new String[]{this.path}, null);
                    if (queryCursor != null && queryCursor.moveToFirst()) {
                        fillFromCursor(queryCursor);
                    }
                } catch (Throwable e) {
                    LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
                    // Any failure discards partially copied values, so lookups fall back to the
                    // path-based defaults.
                    values.clear();
                } finally {
                    if (queryCursor != null) {
                        queryCursor.close();
                    }
                }
            }
        }
        return true;
    }

    private boolean fillFromCursor(Cursor cursor) {
        // Guards against refilling. Because parse clears values first, each parse copies at most
        // one row.
        if (values.size() > 0) {
            return true;
        }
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

    @Override
    protected final Object getRawValue(String name) {
        return values.get(name);
    }
}
