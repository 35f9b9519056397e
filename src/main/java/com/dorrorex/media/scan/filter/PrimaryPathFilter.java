/*
 * Adds a media-type clause with type 0 ahead of ListFilter's clauses and uses the configured APK
 * extension list as paths.
 */
package com.dorrorex.media.scan.filter;

import com.dorrorex.file2.GlobalConfig;

import java.util.List;

public final class PrimaryPathFilter extends ListFilter {

    @Override
    protected final void buildRules() {
        add(1, fromColumnType(0));
        super.buildRules();
    }

    @Override
    protected final List<String> getPaths() {
        return GlobalConfig.getConfig().apkExtensions;
    }
}
