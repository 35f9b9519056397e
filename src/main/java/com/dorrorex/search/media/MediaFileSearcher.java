package com.dorrorex.search.media;

import android.database.Cursor;
import android.net.Uri;

import com.dorrorex.sync.entry.MediaEntry;
import com.dorrorex.sync.MediaUris;
import com.dorrorex.sync.ScanConfig;

public final class MediaFileSearcher extends BaseFileSearcher<MediaEntry>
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
    final MediaEntry createEntry()
    {
        return new MediaEntry();
    }

    @Override
    final boolean accept(Cursor cursor, MediaEntry entry)
    {
        // Rows from MediaUris.DocumentUris are kept with only the common fields.
        return true;
    }
}
