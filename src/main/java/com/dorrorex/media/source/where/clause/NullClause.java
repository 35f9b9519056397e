/*
 * Matches rows where one column is NULL or an empty string.
 */
package com.dorrorex.media.source.where.clause;

public final class NullClause extends BaseClause {
    private String column = null;

    public NullClause(String column) {
        this.column = column;
    }

    @Override
    public final boolean isNoop() {
        return false;
    }

    @Override
    public final String getSelection() {
        // The column name is placed straight into the text and no arguments are used. "title"
        // gives " title IS NULL OR title = '' ".
        return String.format(" %s IS NULL OR %s = '' ", column, column);
    }

    @Override
    public final String[] getSelectionArgs() {
        return null;
    }
}
