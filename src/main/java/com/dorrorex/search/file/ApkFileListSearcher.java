/*
 * Narrows the filesystem walk of BaseFileListSearcher: directory listings pass through an
 * ApkFileFilter built from the same ScanConfig, and each file that gets through becomes a new
 * DownloadEntry.
 */
package com.dorrorex.search.file;

import com.dorrorex.sync.filter.ApkFileFilter;
import com.dorrorex.scan.entry.DownloadEntry;
import com.dorrorex.scan.ScanConfig;

import java.io.FileFilter;

/**
 * 在文件系统遍历查找文件，由ApkFileFilter过滤
 */
public final class ApkFileListSearcher extends BaseFileListSearcher<DownloadEntry>
{

    public ApkFileListSearcher(ScanConfig config)
    {
        super(config);
    }

    @Override
    final FileFilter createFilter()
    {
        return new ApkFileFilter(config);
    }

    @Override
    final DownloadEntry createEntry()
    {
        return new DownloadEntry();
    }
}
