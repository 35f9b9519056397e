/*
 * Rejects any search for config.mediaType: both getItems and getCount throw
 * IllegalArgumentException carrying that type, so a caller gets an error instead of an empty
 * result.
 */
package com.dorrorex.search.media;

import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.media.ItemProvider;
import com.dorrorex.scan.ScanConfig;

import java.util.List;

public final class UnsupportedMediaSearcher implements ItemProvider<FileEntry>
{
    /**
     * 扫描配置
     */
    protected ScanConfig config;

    public UnsupportedMediaSearcher(ScanConfig config)
    {
        this.config = config;
    }

    @Override
    public final List<FileEntry> getItems()
    {
        throw new IllegalArgumentException("Unsupported media type: " + config.mediaType);
    }

    @Override
    public final int getCount()
    {
        throw new IllegalArgumentException("Unsupported media type: " + config.mediaType);
    }
}
