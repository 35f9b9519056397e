package com.dorrorex.file2;

import android.text.TextUtils;

/**
 * Util class for {@link StringBuilder}.
 */
public final class StringBuilderUtil {
    /**
     * Append a group.
     *
     * @param builder  string builder
     * @param text     text appended
     * @param operator operator
     */
    public static void appendGroup(StringBuilder builder, String text, String operator) {
        // Null or empty text appends nothing. E.g. "a=1", then "b=2" with AND, gives " ( a=1 )
        // AND  ( b=2 ) ".
        if (!TextUtils.isEmpty(text)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(" ");
                builder.append(operator);
                builder.append(" ");
            }
            builder.append(" ( ");
            builder.append(text);
            builder.append(" ) ");
        }
    }
}
