/*
 * Reports the end of playback for one status item. When run, it reads the item's fields and passes
 * them to StatusRepository.reportPlayEnd, with "mp4_sd" as the format and seven "0" literals
 * filling the remaining slots.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import com.ai.vshare.home.sharecenter.status.vmate.status.api.StatusRepository;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;

public final class DetailedReportTask implements Runnable {
    final StatusItem item;

    public DetailedReportTask(StatusItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        final String path = item.getUrl();
        final String duration = item.getDate();
        // A null extra is passed on as null rather than as the text "null".
        String extend = item.extra != null ? item.extra.toString() : null;
        final String totalDuration = item.getCategory();
        final String comment = item.getThumbPath();
        StatusRepository.getInstance().reportPlayEnd(path, duration, extend, "mp4_sd", totalDuration,
                "0", "0", "0", "0", "0",
                "0", "0", comment);
    }
}
