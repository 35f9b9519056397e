/*
 * Defines the audio table columns: the file columns shared by every schema, then title_key,
 * duration, artist, album, album_id and composer. _data is unique and indexed, so each path maps
 * to at most one row, and _id is an autoincrementing primary key. primary_id is virtual:
 * getNonVirtualColumnNames omits it, while createTable still creates it as an INTEGER column.
 */
package com.dorrorex.storage.schema;

import java.util.ArrayList;
import java.util.List;

public final class AudioTableSchema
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
        columns.add(new Column("title_key", Column.TYPE_TEXT));
        columns.add(new Column("duration", Column.TYPE_INTEGER));
        columns.add(new Column("artist", Column.TYPE_TEXT));
        columns.add(new Column("album", Column.TYPE_TEXT));
        columns.add(new Column("album_id", Column.TYPE_INTEGER));
        columns.add(new Column("composer", Column.TYPE_TEXT));
        columns.add(new Column("primary_id", Column.TYPE_INTEGER | Column.VIRTUAL));
        return columns;
    }
}
