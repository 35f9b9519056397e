/*
 * Matches rows whose mime_type is LIKE any of the given patterns, so a pattern such as "image/%"
 * covers a whole family. A null array becomes an empty, no-op list.
 */
package com.dorrorex.media.source.where.clause;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class MimeTypeClause extends ListClause {
    public MimeTypeClause(String[] mimeTypes) {
        super(mimeTypes == null ? new ArrayList<String>() : Arrays.asList(mimeTypes));
    }

    @Override
    public final String getSelection() {
        String selection = "";
        if (values != null) {
            Iterator<String> iterator = values.iterator();
            while (iterator.hasNext()) {
                String s = iterator.next();
                // Unlike the path clauses, empty entries still get a placeholder, keeping the
                // count equal to the raw values ListClause passes as arguments.
                if (!TextUtils.isEmpty(selection)) {
                    selection += " OR ";
                }
                selection += "mime_type LIKE ? ";
            }
        }
        return nullIfEmpty(selection);
    }
}
