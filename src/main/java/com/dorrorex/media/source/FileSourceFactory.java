/*
 * Builds query sources over the MediaStore files table on external storage, with a default
 * projection that callers may use.
 */
package com.dorrorex.media.source;

import android.net.Uri;
import android.provider.MediaStore;

import com.dorrorex.media.scan.kind.impl.DefaultMediaKind;
import com.dorrorex.media.source.where.WhereClause;

public final class FileSourceFactory {
    public static String[] getProjection() {
        // A new array is returned on each call, so a caller can change it without affecting
        // others.
        return new String[]{"_id", "_data", "_size", "_display_name"};
    }

    public static CursorSource create(String[] projection, WhereClause where) {
        Uri uri = MediaStore.Files.getContentUri("external");
        DefaultMediaKind helper = new DefaultMediaKind();
        return new FileSource(uri, projection, where, helper);
    }
}
