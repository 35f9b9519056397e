/*
 * Runs one ContentResolver query built from a subclass's URI, projection and WhereClause, and
 * hands back the resulting Cursor. A BooleanFlag shared by all calls on one instance lets only one
 * query run at a time. The clause supplies both the selection text and its arguments, and no sort
 * order is passed, so the provider's default order applies.
 */
package com.dorrorex.media.source;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;

import com.dorrorex.file2.GlobalConfig;
import com.dorrorex.file2.LogHolder;
import com.dorrorex.file.lock.BooleanFlag;
import com.dorrorex.media.source.where.WhereClause;

public abstract class BaseQuerySource implements CursorSource {
    private static String TAG = "MSFSource";
    private CancellationSignal signal = null;
    private BooleanFlag busy = new BooleanFlag();

    @Override
    public final Cursor query2() {
        return queryInternal();
    }

    protected abstract WhereClause getSelection();

    protected abstract String[] getProjection();

    protected abstract Uri getUri();

    private Cursor queryInternal() {
        if (GlobalConfig.getContext() == null) {
            try {
                throw new AssertionError("FileManager not initialized");
            } catch (Throwable e) {
                LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());
            }
        }
        // Only one query runs at a time; a concurrent call gets null.
        boolean acquired;
        // Reading and setting the flag under one lock keeps two threads from both seeing it clear
        // and both running a query.
        synchronized (busy) {
            acquired = !busy.getFlag();
            if (acquired) {
                busy.setBoolean(true);
            }
        }
        if (acquired) {
            // The clause is read only after the flag is taken, and it must not be null.
            WhereClause clause = getSelection();
            String selection = clause.getSelection();
            String[] selectionArgs = clause.getSelectionArgs();
            Cursor cursor;
            try {
                Context context = GlobalConfig.getContext();
                // API 16 added the query overload that takes a CancellationSignal, so each query
                // there gets a new signal kept in a field.
                if (Build.VERSION.SDK_INT >= 16) {
                    signal = new CancellationSignal();
                    cursor = context.getContentResolver().query(getUri(), getProjection(), selection, selectionArgs, null, signal);
                } else {
                    cursor = context.getContentResolver().query(getUri(), getProjection(), selection, selectionArgs, null);
                }
            } finally {
                // The flag is cleared in finally, so an exception from the resolver does not leave
                // this source refusing every later query.
                synchronized (busy) {
                    busy.setBoolean(false);
                }
            }
            return cursor;
        }
        return null;
    }
}
