/*
 * Feeds ListFilter the text and application MIME patterns plus the configured document extension
 * list as its path list.
 */
package com.dorrorex.media.scan.filter;

import com.dorrorex.file2.GlobalConfig;

import java.util.List;

public final class DocumentFilter extends ListFilter {

    @Override
    protected final List<String> getPaths() {
        return GlobalConfig.getConfig().documentExtensions;
    }

    @Override
    protected final String[] getMimeTypes() {
        return new String[] { "text/%", "application/%" };
    }
}
