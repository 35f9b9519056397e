/*
 * Applies the shared MediaStore search to MediaUris.DocumentUris and stores each row that passes
 * fillCommonInfo as a DocEntry, with no extra column reads or filtering.
 */
package com.dorrorex.search.media;

import android.database.Cursor;
import android.net.Uri;

import com.dorrorex.scan.entry.DocEntry;
import com.dorrorex.sync.MediaUris;
import com.dorrorex.scan.ScanConfig;

public final class MediaFileSearcher extends BaseFileSearcher<DocEntry>
{

    public MediaFileSearcher(ScanConfig config)
    {
        super(config);
    }

    @Override
    final Uri contentUri()
    {
        return MediaUris.DocumentUris.get();
    }

    @Override
    final DocEntry createEntry()
    {
        return new DocEntry();
    }

    @Override
    final boolean accept(Cursor cursor, DocEntry entry)
    {
        return true;
    }
}
