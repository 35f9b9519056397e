/*
 * Describes a table as an ordered list of columns, each a name plus a flags word. The low four
 * bits of the flags hold the storage type; the high bits mark primary key, autoincrement, unique,
 * indexed and virtual. Subclasses supply the list through buildColumns, and the constructor then
 * derives a name-to-position map. The getters expose names for projections and a column's type by
 * position. FileStoreHelper reads the same list to write the CREATE TABLE SQL.
 */
package com.dorrorex.storage.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TableSchema {
    List<Column> columns = null;
    /**
     * Maps each column name to its position in columns, for example _id to 0 and _data to 1 in
     * every shown schema. A repeated name keeps the later position.
     */
    public Map<String, Integer> columnIndex = null;

    TableSchema() {
        // buildColumns runs inside this superclass constructor, before subclass fields are
        // initialised, so it must not depend on them. The index must be built after it.
        columns = buildColumns();
        columnIndex = buildColumnIndex();
    }

    private Map<String, Integer> buildColumnIndex() {
        Map<String, Integer> index = new HashMap<String, Integer>();
        int i = 0;
        for (Column column : columns) {
            index.put(column.name, i++);
        }
        return index;
    }

    protected abstract List<Column> buildColumns();

    public final String[] getColumnNames() {
        int count = columns.size();
        if (count > 0) {
            String[] projection = new String[count];
            for (int i = 0; i < count; i++) {
                projection[i] = (columns == null || i < 0 || i >= columns.size()) ? null
                        : columns.get(i).name;
            }
            return projection;
        }
        return new String[0];
    }

    /**
     * Keeps schema order and skips every column flagged VIRTUAL, such as primary_id.
     */
    public final String[] getNonVirtualColumnNames() {
        List<String> projectionSet = new ArrayList<String>();
        for (Column column : columns) {
            if ((column.flags & Column.VIRTUAL) == Column.VIRTUAL) {
                continue;
            }
            projectionSet.add(column.name);
        }
        if (projectionSet.size() > 0) {
            String[] projection = new String[0];
            return projectionSet.toArray(projection);
        }
        return new String[0];
    }

    /**
     * Returns 0 for an index outside the list; otherwise returns the flags masked to the type. For
     * example, TYPE_INTEGER | PRIMARY_KEY gives 1.
     */
    public final int getColumnType(int index) {
        int type = (columns == null || index < 0 || index >= columns.size()) ? 0
                : columns.get(index).flags;
        return (type & Column.TYPE_MASK);
    }

    public static final class Column {
        static final int TYPE_TEXT = 3;
        static final int TYPE_INTEGER = 1;
        static final int TYPE_REAL = 2;
        static final int TYPE_BLOB = 4;
        static final int TYPE_MASK = 0x0f;

        /**
         * Modifier bits sit at positions 23 to 27, above TYPE_MASK, so they combine with a type
         * without changing it.
         */
        static final int PRIMARY_KEY = 0x01 << 27;
        static final int AUTOINCREMENT = 0x01 << 26;
        static final int UNION_KEY = 0x01 << 25;
        // an index is created on the column
        static final int INDEXED = 0x01 << 24;

        // the column is not part of the stored projection
        static final int VIRTUAL = 0x01 << 23;

        String name;
        int flags;

        Column(String name, int flags) {
            this.name = name;
            this.flags = flags;
        }
    }
}
