package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import com.ai.vshare.home.sharecenter.status.vmate.status.api.StatusRepository;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;

/**
 * Reports the start of playback for one status item, passing its url, date, category and thumb
 * path to StatusRepository.reportPlayStart with "mp4_sd" as the format.
 */
public final class Mp4ReportTask implements Runnable {
    final StatusItem item;

    public Mp4ReportTask(StatusItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        final String path = item.getUrl();
        final String duration = item.getDate();
        final String likeCount = item.getCategory();
        final String comment = item.getThumbPath();
        StatusRepository.getInstance().reportPlayStart(path, duration, "mp4_sd", likeCount, comment);
    }
}
