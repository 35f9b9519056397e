/*
 * Defines the video table columns: the shared file columns, followed by capture time, duration,
 * artist, album, resolution, tags, language, category, and REAL latitude and longitude. _data is
 * unique and indexed, so each path has at most one row, and _id is an autoincrementing primary
 * key. primary_id is virtual, so getNonVirtualColumnNames leaves it out, though createTable still
 * creates it.
 */
package com.dorrorex.storage.schema;

import java.util.ArrayList;
import java.util.List;

public final class VideoTableSchema
        extends TableSchema {
    @Override
    protected final List<Column> buildColumns() {
        List<Column> columns = new ArrayList<Column>();
        columns.add(new Column("_id", Column.TYPE_INTEGER | Column.PRIMARY_KEY | Column.AUTOINCREMENT));
        columns.add(new Column("_data", Column.TYPE_TEXT | Column.UNION_KEY | Column.INDEXED));
        columns.add(new Column("_size", Column.TYPE_INTEGER));
        columns.add(new Column("_display_name", Column.TYPE_TEXT));
        columns.add(new Column("title", Column.TYPE_TEXT));
        columns.add(new Column("mime_type", Column.TYPE_TEXT));
        columns.add(new Column("date_added", Column.TYPE_INTEGER));
        columns.add(new Column("date_modified", Column.TYPE_INTEGER));
        columns.add(new Column("datetaken", Column.TYPE_INTEGER));
        columns.add(new Column("duration", Column.TYPE_INTEGER));
        columns.add(new Column("artist", Column.TYPE_TEXT));
        columns.add(new Column("album", Column.TYPE_TEXT));
        // Resolution is stored as a single text value, not as separate width and height columns.
        columns.add(new Column("resolution", Column.TYPE_TEXT));
        columns.add(new Column("tags", Column.TYPE_TEXT));
        columns.add(new Column("language", Column.TYPE_TEXT));
        columns.add(new Column("category", Column.TYPE_TEXT));
        columns.add(new Column("latitude", Column.TYPE_REAL));
        columns.add(new Column("longitude", Column.TYPE_REAL));
        columns.add(new Column("primary_id", Column.TYPE_INTEGER | Column.VIRTUAL));
        return columns;
    }
}
