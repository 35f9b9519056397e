package com.ai.vshare.home.sharecenter.status.vmate.status.share;

import com.ai.vshare.home.sharecenter.status.vmate.status.api.StatusRepository;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;

/**
 * Reports a like for one status item, passing its url, its note as text (null when absent), date,
 * category and thumb path to StatusRepository.reportLike.
 */
public final class ShareReportTask implements Runnable {
    final StatusItem item;

    public ShareReportTask(StatusItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        final String path = item.getUrl();
        String extend = item.note != null ? item.note.toString() : null;
        final String duration = item.getDate();
        final String likeCount = item.getCategory();
        final String comment = item.getThumbPath();
        StatusRepository.getInstance().reportLike(path, extend, duration, likeCount, comment);
    }
}
