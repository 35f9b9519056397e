/*
 * Feeds ListFilter one audio MIME pattern, one excluded path pattern and a null path list, which
 * the inherited buildRules turns into clauses.
 */
package com.dorrorex.media.scan.filter;

import java.util.Arrays;
import java.util.List;

public final class AudioFilter extends ListFilter {

    @Override
    protected final String[] getMimeTypes() {
        return new String[] { "audio/%" };
    }

    @Override
    protected final List<String> getExcludedPaths() {
        return Arrays.asList("%/tencent/MicroMsg%");
    }

    @Override
    protected final List<String> getPaths() {
        return null;
    }
}
