/*
 * Supplies BaseQuerySource with the URI, projection and where clause fixed at construction, so
 * every query2 call runs the same query.
 */
package com.dorrorex.media.source;

import android.net.Uri;

import com.dorrorex.media.scan.kind.MediaKind;
import com.dorrorex.media.source.where.WhereClause;

public final class FileSource extends BaseQuerySource {
    WhereClause selection = null;
    MediaKind helper = null;
    Uri uri = null;
    String[] projection = null;

    public FileSource(Uri uri, String[] projection, WhereClause selection, MediaKind helper) {
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.helper = helper;
    }

    @Override
    protected final Uri getUri() {
        return uri;
    }

    @Override
    protected final String[] getProjection() {
        return projection;
    }

    @Override
    protected final WhereClause getSelection() {
        return selection;
    }
}
