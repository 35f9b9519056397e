/*
 * Defines the image table columns: the shared file columns plus capture time, description, REAL
 * latitude and longitude, orientation, bucket fields, and pixel width and height. _data is unique
 * and indexed, so a path has one row. primary_id is virtual: getNonVirtualColumnNames omits it,
 * yet FileStoreHelper.createTable still creates it.
 */
package com.dorrorex.storage.schema;

import java.util.ArrayList;
import java.util.List;

public final class ImageTableSchema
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
        columns.add(new Column("description", Column.TYPE_TEXT));
        columns.add(new Column("picasa_id", Column.TYPE_TEXT));
        columns.add(new Column("isprivate", Column.TYPE_INTEGER));
        // TYPE_REAL makes createTable declare these columns as FLOAT.
        columns.add(new Column("latitude", Column.TYPE_REAL));
        columns.add(new Column("longitude", Column.TYPE_REAL));
        columns.add(new Column("orientation", Column.TYPE_INTEGER));
        columns.add(new Column("mini_thumb_magic", Column.TYPE_INTEGER));
        columns.add(new Column("bucket_id", Column.TYPE_TEXT));
        columns.add(new Column("bucket_display_name", Column.TYPE_TEXT));
        columns.add(new Column("width", Column.TYPE_INTEGER));
        columns.add(new Column("height", Column.TYPE_INTEGER));
        columns.add(new Column("primary_id", Column.TYPE_INTEGER | Column.VIRTUAL));
        return columns;
    }
}
