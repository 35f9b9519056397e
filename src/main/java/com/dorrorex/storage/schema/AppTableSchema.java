/*
 * Defines the app table columns: the common file columns, followed by package name, version name
 * and code, first-install and last-update times, and a system flag. _data is unique and indexed,
 * so each APK path has one row. primary_id is flagged virtual, so getNonVirtualColumnNames leaves
 * it out. These names are the keys AppAttrParser answers.
 */
package com.dorrorex.storage.schema;

import java.util.ArrayList;
import java.util.List;

public final class AppTableSchema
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
        // TEXT here, while AppAttrParser supplies the integer 0; SQLite's TEXT affinity stores it
        // as the text '0'.
        columns.add(new Column("media_type", Column.TYPE_TEXT));
        columns.add(new Column("package", Column.TYPE_TEXT));
        columns.add(new Column("versionname", Column.TYPE_TEXT));
        columns.add(new Column("versioncode", Column.TYPE_INTEGER));
        columns
                .add(new Column("date_firstinstall", Column.TYPE_INTEGER));
        columns
                .add(new Column("date_lastupdate", Column.TYPE_INTEGER));
        columns.add(new Column("is_system", Column.TYPE_INTEGER));
        columns.add(new Column("primary_id", Column.TYPE_INTEGER | Column.VIRTUAL));
        return columns;
    }
}
