/*
 * Builds a single rule: a NullClause on the _display_name column.
 */
package com.dorrorex.media.scan.filter;

import com.dorrorex.media.source.where.clause.NullClause;

public final class DisplayNameFilter extends FilterBase {

    @Override
    protected final void buildRules() {
        add(1, new NullClause("_display_name"));
    }
}
