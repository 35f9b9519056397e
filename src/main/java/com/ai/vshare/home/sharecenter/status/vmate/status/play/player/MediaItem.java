/*
 * Holds one playable item: display fields, a list of candidate URLs with an index into it, a start
 * offset, a saved position and a duration that BasePlayer reads and rewrites. clone gives the copy
 * its own URL list, so adding URLs to one item does not change the other.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.player;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MediaItem implements Cloneable {
    String title;
    public List<String> urls = new ArrayList<>();
    int position;
    /**
     * -1 and 0 both select the first URL.
     */
    public int currentIndex = -1;
    long startPosition;
    int duration;
    String pageUrl;
    String coverUrl;
    String sourceUrl;
    private HashMap<String, String> headers = new HashMap<>();
    private boolean locked = false;
    private boolean prepared = false;
    private int itemType = SourceKind.PAGE;
    boolean fromPage = false;

    public static final class SourceKind {
        public static final int PAGE = 1;
        public static final int DIRECT = 2;
        private static final int[] ALL_KINDS = {PAGE, DIRECT};

        protected SourceKind() {}
    }

    public final void addUrl(String url) {
        // Null and empty URLs are dropped, so the list only grows with non-empty strings.
        if (!TextUtils.isEmpty(url)) {
            urls.add(url);
        }
    }

    public final String getCurrentUrl() {
        int index = currentIndex;
        // Example: with two URLs, currentIndex -1 returns urls[0], while index 2 returns null.
        if (index <= 0) {
            index = 0;
        }

        if (index < urls.size()) {
            return urls.get(index);
        }

        return null;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        final MediaItem cloned = (MediaItem) super.clone();
        // super.clone copies the list reference, so a fresh list is built and filled through
        // addUrl.
        cloned.urls = new ArrayList<>();
        final List<String> urls = this.urls;
        if (urls != null) {
            for (String url : urls) {
                cloned.addUrl(url);
            }
        }
        return cloned;
    }
}
