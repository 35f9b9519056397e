/*
 * Builds a MediaItem from the page_url, page_title and video_url arguments and loads it with
 * handleEvent(LOAD). The reload hook is empty, so a start that throws IllegalStateException is not
 * retried by loading the URL again.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.player;

import android.text.TextUtils;

public final class PagePlayer extends BasePlayer {

    protected final void prepareMediaItem() {
        MediaItem item = new MediaItem();
        String pageUrl = args.getString("page_url");
        String title = args.getString("page_title");
        String coverUrl = null;
        final String videoUrl = args.getString("video_url");
        // PlayerArgs returns an empty string for a missing key, so a missing title leaves the
        // item's title unset.
        if (!TextUtils.isEmpty(title) && !title.equals(item.title)) {
            item.title = title;
        }
        item.pageUrl = pageUrl;
        item.fromPage = true;
        item.coverUrl = coverUrl;
        item.sourceUrl = pageUrl;
        item.addUrl(videoUrl);
        handleEvent(BasePlayer.PlaybackState.LOAD, item);
    }

    @Override
    protected void loadCurrentUrl() {
    }
}
