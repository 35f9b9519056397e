/*
 * Replaces SelectionFilter's rule set instead of extending it: no column-type clause is added, and
 * a PathClause built from getPaths follows the MIME, size and excluded-path clauses.
 */
package com.dorrorex.media.scan.filter;

import com.dorrorex.media.source.where.clause.PathClause;
import com.dorrorex.media.source.where.clause.SizeClause;

import java.util.List;

public abstract class ListFilter extends SelectionFilter {

    protected abstract List<String> getPaths();

    @Override
    protected final int getColumnType() { return 0; }

    @Override
    protected String[] getMimeTypes() { return new String[0]; }

    @Override
    protected void buildRules() {
        add(2, fromMimeTypes(getMimeTypes()));
        add(1, new SizeClause());
        add(1, fromPaths(getExcludedPaths()));
        add(1, new PathClause(getPaths()));
    }
}
