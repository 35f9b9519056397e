/*
 * Searches MediaUris.FileUris with the shared BaseFileSearcher query and keeps each row that
 * passes the common checks as a plain FileEntry. contentUri is left overridable, and
 * MediaStoreFileSearcher uses that to point at a different URI.
 */
package com.dorrorex.search.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.sync.MediaUris;
import com.dorrorex.scan.ScanConfig;

public class DefaultFileSearcher extends BaseFileSearcher<FileEntry>
{
    public DefaultFileSearcher(ScanConfig config)
    {
        super(config);
    }

    @Override
    Uri contentUri()
    {
        return MediaUris.FileUris.get();
    }

    @Override
    final FileEntry createEntry()
    {
        return new FileEntry();
    }

    @Override
    protected final String[] projection()
    {
        return new String[]{
                MediaStore.MediaColumns.DISPLAY_NAME
        };
    }

    @Override
    final boolean accept(Cursor cursor, FileEntry entry)
    {
        return true;
    }
}
