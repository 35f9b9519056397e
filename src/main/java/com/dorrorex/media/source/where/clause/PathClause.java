/*
 * Matches rows whose _data ends with any of the given paths, with one LIKE test per non-empty path
 * joined by OR.
 */
package com.dorrorex.media.source.where.clause;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PathClause extends ListClause {
    public PathClause(List<String> paths) {
        super(paths);
    }

    @Override
    public final String getSelection() {
        String selection = "";
        if (!isEmptyList(values)) {
            Iterator<String> iterator = values.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                if (!TextUtils.isEmpty(path)) {
                    if (!TextUtils.isEmpty(selection)) {
                        selection += " OR ";
                    }
                    selection += "_data LIKE ? ";
                }
            }
        }
        return nullIfEmpty(selection);
    }

    @Override
    public final String[] getSelectionArgs() {
        List<String> args = new ArrayList<>();
        Iterator<String> iterator = values.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            if (!TextUtils.isEmpty(path)) {
                // The wildcard is added only in front, so the path must end _data. For example,
                // "/DCIM/x.jpg" becomes "%/DCIM/x.jpg", which matches "/sd/DCIM/x.jpg" but not
                // "/sd/DCIM/x.jpg.bak".
                args.add("%" + path);
            }
        }
        return listToArray(args);
    }
}
