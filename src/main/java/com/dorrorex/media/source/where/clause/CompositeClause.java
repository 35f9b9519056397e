/*
 * Combines several WhereClauses into one selection: each active clause is wrapped in parentheses
 * and joined by its term's AND or OR, and all arguments are collected in term order so they line
 * up with the placeholders.
 */
package com.dorrorex.media.source.where.clause;

import com.dorrorex.media.source.where.WhereClause;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompositeClause implements WhereClause {
    private List<Term> terms = new ArrayList<>();

    static final class Term {
        // 1 joins with AND, 2 with OR
        int operator = 0;
        WhereClause clause = null;
    }

    @Override
    public final boolean isNoop() {
        // With no terms the whole composite counts as adding nothing. Otherwise it counts as a
        // no-op as soon as any term's clause reports one.
        if (terms.size() == 0) {
            return true;
        }
        boolean z = false;
        for (Term term : terms) {
            if (term.clause != null && term.clause.isNoop()) {
                z = true;
                break;
            }
        }
        return z;
    }

    @Override
    public final String getSelection() {
        StringBuilder builder = new StringBuilder();
        for (Term term : terms) {
            if (!term.clause.isNoop()) {
                // The first appended term's operator is not written. For example, MediaTypeClause
                // then SizeClause, both with operator 1, give " ( media_type = ?  )  AND  ( _size
                // > ?  ) ". An operator other than 1 or 2 writes nothing between the parts.
                if (builder.length() != 0) {
                    builder.append(" ");
                    builder.append(term.operator == 1 ? "AND" : term.operator == 2 ? "OR" : "");
                    builder.append(" ");
                }
                builder.append(" ( ");
                builder.append(term.clause.getSelection());
                builder.append(" ) ");
            }
        }
        // Null when no term produced text.
        if (builder.length() == 0) {
            return null;
        }
        return builder.toString();
    }

    @Override
    public final String[] getSelectionArgs() {
        // Walks the terms in the same order as getSelection, so the arguments match the
        // placeholders.
        List<String> args = new ArrayList<>();
        for (Term term : terms) {
            if (term.clause.getSelectionArgs() != null) {
                args.addAll(Arrays.asList(term.clause.getSelectionArgs()));
            }
        }
        if (args.size() == 0) {
            return null;
        }
        return args.toArray(new String[0]);
    }

    public final void add(int operator, WhereClause clause) {
        // No-op clauses are dropped here, so they add neither text nor arguments.
        if (!clause.isNoop()) {
            Term term = new Term();
            term.operator = operator;
            term.clause = clause;
            terms.add(term);
        }
    }
}
