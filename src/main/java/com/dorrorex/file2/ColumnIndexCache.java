/*
 * Remembers Cursor column indexes by column name so that repeated lookups skip getColumnIndex.
 */
package com.dorrorex.file2;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public final class ColumnIndexCache {
    private Map<String, Integer> columnIndexes = new HashMap<>();

    public final int columnIndex(Cursor cursor, String column) {
        // Keyed by name only, so call clear before reusing it with a cursor of another projection;
        // a -1 for a missing column is cached too.
        if (!columnIndexes.containsKey(column)) {
            columnIndexes.put(column, cursor.getColumnIndex(column));
        }
        return columnIndexes.get(column);
    }

    public final void clear() {
        columnIndexes.clear();
    }
}
