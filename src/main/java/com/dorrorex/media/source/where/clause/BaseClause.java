/*
 * Helpers that turn empty selections and argument lists into null, the form ContentResolver takes
 * as no selection or no arguments.
 */
package com.dorrorex.media.source.where.clause;

import android.text.TextUtils;

import com.dorrorex.media.source.where.WhereClause;

import java.util.List;

public abstract class BaseClause implements WhereClause {
    protected static String nullIfEmpty(String str) {
        return TextUtils.isEmpty(str) ? null : str;
    }

    protected static boolean isEmptyList(List<?> list) {
        return list == null || list.size() == 0;
    }

    protected static String[] listToArray(List<String> list) {
        // Both a null list and an empty list give null, never a zero-length array.
        return isEmptyList(list) ? null : list.toArray(new String[0]);
    }
}
