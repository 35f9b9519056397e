/*
 * ListFilter whose path list is the configured text extension list, with an empty MIME array.
 */
package com.dorrorex.media.scan.filter;

import com.dorrorex.file2.GlobalConfig;

import java.util.List;

public final class TertiaryPathFilter extends ListFilter {

    @Override
    protected final List<String> getPaths() {
        return GlobalConfig.getConfig().textExtensions;
    }

}
