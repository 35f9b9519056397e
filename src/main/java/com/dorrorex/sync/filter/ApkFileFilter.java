package com.dorrorex.sync.filter;

import com.dorrorex.scan.ScanConfig;

/**
 * The disk-walk filter of ApkFileListSearcher; it applies the same ScanConfig tests as
 * DataFileFilter.
 */
public final class ApkFileFilter extends DataFileFilter {

    public ApkFileFilter(ScanConfig config) {
        super(config);
    }
}
