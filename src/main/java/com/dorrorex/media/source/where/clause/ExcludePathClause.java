/*
 * Excludes rows whose _data contains any of the given paths, with one NOT LIKE test per non-empty
 * path joined by AND.
 */
package com.dorrorex.media.source.where.clause;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ExcludePathClause extends ListClause {
    public ExcludePathClause(List<String> excludePaths) {
        super(excludePaths);
    }

    @Override
    public final String getSelection() {
        String selection = "";
        if (values != null) {
            Iterator<String> iterator = values.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                if (!TextUtils.isEmpty(path)) {
                    // Empty paths are skipped. For example, ["/a", "", "/b"] gives "_data NOT LIKE
                    // ?  AND _data NOT LIKE ? ", with arguments "%/a%" and "%/b%".
                    if (!TextUtils.isEmpty(selection)) {
                        selection += " AND ";
                    }
                    selection += "_data NOT LIKE ? ";
                }
            }
        }
        // Null when the list is null or holds only empty paths.
        return nullIfEmpty(selection);
    }

    @Override
    public final String[] getSelectionArgs() {
        List<String> args = new ArrayList<>();
        Iterator<String> iterator = values.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            // Wrapped in % on both sides so the path may sit anywhere in _data: "/a/tmp" gives
            // "%/a/tmp%". Empty paths get no argument, as they get no placeholder.
            if (!TextUtils.isEmpty(path)) {
                args.add("%" + path + "%");
            }
        }

        return listToArray(args);
    }
}
