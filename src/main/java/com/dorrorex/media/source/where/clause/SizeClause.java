/*
 * Matches only rows whose _size is greater than 0, since size is fixed at 0 by the constructor.
 */
package com.dorrorex.media.source.where.clause;

public final class SizeClause extends BaseClause {
    private long size = 0;

    public SizeClause() {
        this.size = 0;
    }

    @Override
    public final boolean isNoop() {
        return false;
    }

    @Override
    public final String getSelection() {
        return "_size > ? ";
    }

    @Override
    public final String[] getSelectionArgs() {
        // Always a single argument, "0".
        return new String[]{String.valueOf(size)};
    }
}
