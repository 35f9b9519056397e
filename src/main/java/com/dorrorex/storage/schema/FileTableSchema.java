/*
 * Defines the generic columns used by the archive, document, webpage and file tables: path, size,
 * names, MIME type, timestamps and media type. _data is unique and indexed, and primary_id is
 * virtual, so getNonVirtualColumnNames leaves it out.
 */
package com.dorrorex.storage.schema;

import java.util.ArrayList;
import java.util.List;

public final class FileTableSchema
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
        columns.add(new Column("media_type", Column.TYPE_TEXT));
        columns.add(new Column("primary_id", Column.TYPE_INTEGER | Column.VIRTUAL));
        return columns;
    }
}
