/*
 * Applies the shared MediaStore search to MediaUris.ArchiveUris and stores each row that survives
 * fillCommonInfo as an ArchiveEntry; accept adds no further test.
 */
package com.dorrorex.search.media;

import android.database.Cursor;
import android.net.Uri;

import com.dorrorex.scan.entry.ArchiveEntry;
import com.dorrorex.sync.MediaUris;
import com.dorrorex.scan.ScanConfig;

public final class GenericFileSearcher extends BaseFileSearcher<ArchiveEntry>
{
    public GenericFileSearcher(ScanConfig config)
    {
        super(config);
    }

    @Override
    final Uri contentUri()
    {
        return MediaUris.ArchiveUris.get();
    }

    @Override
    final ArchiveEntry createEntry()
    {
        return new ArchiveEntry();
    }

    @Override
    final boolean accept(Cursor cursor, ArchiveEntry entry)
    {
        return true;
    }
}
