/*
 * Base of the scan filters: each is a CompositeClause whose rules a subclass adds in buildRules,
 * using the static helpers to wrap MIME types, media types and excluded paths into clauses.
 */
package com.dorrorex.media.scan.filter;

import android.text.TextUtils;

import com.dorrorex.media.source.where.WhereClause;
import com.dorrorex.media.source.where.clause.CompositeClause;
import com.dorrorex.media.source.where.clause.ExcludePathClause;
import com.dorrorex.media.source.where.clause.MediaTypeClause;
import com.dorrorex.media.source.where.clause.MimeTypeClause;
import com.dorrorex.file2.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterBase extends CompositeClause {

    /**
     * buildRules runs inside this constructor, before any subclass field initializers, so
     * overrides must not depend on instance fields.
     */
    FilterBase() { buildRules(); }

    protected abstract void buildRules();

    protected static WhereClause fromPaths(List<String> paths) { return new ExcludePathClause(withExtraPaths(paths)); }

    protected static WhereClause fromMimeTypes(String[] types) { return new MimeTypeClause(types); }

    protected static WhereClause fromColumnType(int type) { return new MediaTypeClause(type); }

    /**
     * Starts from paths, or from an empty list when paths is null, then appends each configured
     * extra that is neither null nor empty; e.g. paths [a] and extras ["", b] give [a, b].
     */
    private static List<String> withExtraPaths(List<String> paths) {
        ArrayList<String> all = new ArrayList<>();
        if (paths != null) {
            all.addAll(paths);
        }
        List<String> extra = GlobalConfig.getConfig().extras;
        if (extra != null) {
            for (String item : extra) {
                if (!TextUtils.isEmpty(item)) {
                    all.add(item);
                }
            }
        }
        return all;
    }
}
