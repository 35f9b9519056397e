package com.dorrorex.search.media;

import android.database.Cursor;
import android.net.Uri;

import com.dorrorex.sync.entry.ArchiveEntry;
import com.dorrorex.sync.MediaUris;
import com.dorrorex.sync.ScanConfig;

public final class ArchiveFileSearcher extends BaseFileSearcher<ArchiveEntry>
{
    public ArchiveFileSearcher(ScanConfig config)
    {
        super(config);
    }

    @Override
    final Uri contentUri()
    {
        return MediaUris.TextUris.get();
    }

    @Override
    final ArchiveEntry createEntry()
    {
        return new ArchiveEntry();
    }

    @Override
    final boolean accept(Cursor cursor, ArchiveEntry entry)
    {
        // Rows from MediaUris.TextUris are kept with only the common fields, stored as
        // ArchiveEntry.
        return true;
    }
}
