/*
 * Feeds ListFilter one video MIME pattern and a null path list; excluded paths stay at the default
 * null.
 */
package com.dorrorex.media.scan.filter;

import java.util.List;

public final class VideoFilter extends ListFilter {

    @Override
    protected final List<String> getPaths() {
        return null;
    }

    @Override
    protected final String[] getMimeTypes() {
        return new String[] { "video/%" };
    }
}
