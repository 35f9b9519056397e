/*
 * Reuses DefaultFileSearcher's FileEntry search but queries the external-volume MediaStore.Files
 * URI through the ContentResolver of GlobalConfig's context instead of the shared resolver holder.
 */
package com.dorrorex.search.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import com.dorrorex.file2.GlobalConfig;
import com.dorrorex.scan.ScanConfig;

/**
 * 直接查询MediaStore.Files
 */
public final class MediaStoreFileSearcher extends DefaultFileSearcher
{
    public MediaStoreFileSearcher(ScanConfig config)
    {
        super(config);
    }

    @Override
    final Uri contentUri()
    {
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    public final Cursor queryResolver(Uri uri, String selection, String[] selectionArgs,
                                String sortOrder, CancellationSignal cancelSignal)
    {
        Cursor cursor = null;

        ContentResolver resolver = GlobalConfig.getContext().getContentResolver();
        // A null resolver yields a null cursor, so query3 skips the collector and the search
        // returns an empty list or 0.
        if (resolver != null)
        {
            // The cancellable query overload exists from API 16, matching the signal that query3
            // creates.
            if (Build.VERSION.SDK_INT >= 16 && cancelSignal != null)
            {
                cursor = resolver.query(uri, null, selection, selectionArgs,
                        sortOrder, cancelSignal);
            }
            else
            {
                cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);
            }
        }
        return cursor;
    }
}
