package com.dorrorex.search.media;

import android.database.Cursor;
import android.net.Uri;

import com.dorrorex.sync.entry.GenericScanEntry;
import com.dorrorex.sync.MediaUris;
import com.dorrorex.sync.ScanConfig;

public final class GenericFileSearcher extends BaseFileSearcher<GenericScanEntry>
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
    final GenericScanEntry createEntry()
    {
        return new GenericScanEntry();
    }

    @Override
    final boolean accept(Cursor cursor, GenericScanEntry entry)
    {
        // Every row that passes the common checks is kept, and no extra columns are read.
        return true;
    }
}
