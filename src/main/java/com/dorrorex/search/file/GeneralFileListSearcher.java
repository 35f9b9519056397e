/*
 * Narrows the filesystem walk of BaseFileListSearcher: listings pass through a DataFileFilter
 * built from the same ScanConfig, and each accepted file becomes a plain FileEntry.
 */
package com.dorrorex.search.file;

import com.dorrorex.sync.filter.DataFileFilter;
import com.dorrorex.scan.entry.FileEntry;
import com.dorrorex.scan.ScanConfig;

import java.io.FileFilter;

/**
 * 在文件系统遍历查找文件，由DataFileFilter过滤
 */
public final class GeneralFileListSearcher extends BaseFileListSearcher<FileEntry>
{

    public GeneralFileListSearcher(ScanConfig config)
    {
        super(config);
    }

    @Override
    final FileFilter createFilter()
    {
        return new DataFileFilter(config);
    }

    @Override
    final FileEntry createEntry()
    {
        return new FileEntry();
    }
}
