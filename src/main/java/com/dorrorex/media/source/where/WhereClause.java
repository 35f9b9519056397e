/*
 * Contract for one part of a ContentResolver selection: text with ? placeholders plus arguments in
 * the same order, and a flag for clauses that add nothing.
 */
package com.dorrorex.media.source.where;

public interface WhereClause {
    boolean isNoop();

    String getSelection();

    String[] getSelectionArgs();
}
