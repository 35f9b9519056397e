/*
 * Base for clauses built from a list of strings. It keeps the caller's list as given, and by
 * default passes each entry as one argument.
 */
package com.dorrorex.media.source.where.clause;

import java.util.List;

public abstract class ListClause extends BaseClause {
    protected List<String> values = null;

    /**
     * Package-private, so only clauses in this package can extend it.
     */
    ListClause(List<String> values) {
        this.values = values;
    }

    @Override
    public final boolean isNoop() {
        // True for a null or empty list, even though a list of only empty strings is not counted
        // as empty here.
        return isEmptyList(values);
    }

    @Override
    public String[] getSelectionArgs() {
        return listToArray(values);
    }
}
