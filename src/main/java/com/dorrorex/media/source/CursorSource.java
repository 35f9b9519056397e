/*
 * Contract for anything that can produce a Cursor of rows on request.
 */
package com.dorrorex.media.source;

import android.database.Cursor;

public interface CursorSource {
    Cursor query2();
}
