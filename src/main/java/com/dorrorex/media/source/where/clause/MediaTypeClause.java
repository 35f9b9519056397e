/*
 * Matches rows whose media_type equals a given number.
 */
package com.dorrorex.media.source.where.clause;

public final class MediaTypeClause extends BaseClause {
    int mediaType = 0;

    public MediaTypeClause(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public final boolean isNoop() {
        return false;
    }

    @Override
    public final String getSelection() {
        return "media_type = ? ";
    }

    @Override
    public final String[] getSelectionArgs() {
        // The number is sent as text, e.g. 3 becomes "3".
        return new String[]{String.valueOf(mediaType)};
    }
}
