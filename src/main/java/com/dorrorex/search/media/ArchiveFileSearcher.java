/*
 * Runs the shared MediaStore search of BaseFileSearcher against MediaUris.TextUris and wraps each
 * row in a DownloadEntry; accept adds no test, so only the exclusion and empty-path checks in
 * fillCommonInfo drop rows.
 */
package com.dorrorex.search.media;

import android.database.Cursor;
import android.net.Uri;

import com.dorrorex.scan.entry.DownloadEntry;
import com.dorrorex.sync.MediaUris;
import com.dorrorex.scan.ScanConfig;

public final class ArchiveFileSearcher extends BaseFileSearcher<DownloadEntry>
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
    final DownloadEntry createEntry()
    {
        return new DownloadEntry();
    }

    @Override
    final boolean accept(Cursor cursor, DownloadEntry entry)
    {
        // Rows from MediaUris.TextUris are kept with only the common fields, stored as
        // DownloadEntry.
        return true;
    }
}
