/*
 * Runs SelectionFilter's rules with an empty MIME type array and column type 1.
 */
package com.dorrorex.media.scan.filter;

public final class EmptyFilter extends SelectionFilter {

    @Override
    protected final String[] getMimeTypes() {
        return new String[0];
    }

    @Override
    protected final int getColumnType() {
        return 1;
    }
}
