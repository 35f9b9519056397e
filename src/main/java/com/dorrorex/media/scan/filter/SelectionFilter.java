/*
 * Groups the column-type and MIME-type clauses into one nested CompositeClause added as a single
 * rule, then adds a size clause and an excluded-path clause.
 */
package com.dorrorex.media.scan.filter;

import com.dorrorex.media.source.where.clause.CompositeClause;
import com.dorrorex.media.source.where.clause.SizeClause;

import java.util.List;

public abstract class SelectionFilter extends FilterBase {

    protected abstract int getColumnType();

    protected abstract String[] getMimeTypes();

    /**
     * Null by default, which withExtraPaths treats as empty, leaving only the configured extras
     * excluded.
     */
    protected List<String> getExcludedPaths() { return null; }

    @Override
    protected void buildRules() {
        CompositeClause rule = new CompositeClause();
        rule.add(1, fromColumnType(getColumnType()));
        rule.add(2, fromMimeTypes(getMimeTypes()));
        add(1, rule);
        add(1, new SizeClause());
        add(1, fromPaths(getExcludedPaths()));
    }
}
