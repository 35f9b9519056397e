package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

/**
 * Page change listener. It reports the swipe direction for the page being left, records the new
 * page, and passes it to the presenter.
 */
final class StatusVideoPalyer$5 implements RecyclerViewPager.OnPageChangedListener {
    final StatusVideoPalyer this$0;

    StatusVideoPalyer$5(StatusVideoPalyer statusVideoPlayer) {
        this.this$0 = statusVideoPlayer;
    }

    @Override
    public final void OnPageChanged(int from, int to) {
        StatusPlayPresenter statusPlayPresenter = this.this$0.presenter;
        if (from != to) {
            StatusItem statusAt = statusPlayPresenter.videoView.getStatusAt(from);
            if (statusAt != null) {
                // Moving to a lower index is reported as "down", and moving to a higher index as
                // "up".
                if (from > to) {
                    StatsReporter.reportPageEvent("1242.status_detail.0.0", "action", "down",
                            "md5", StatsReporter.buildStatusKey(statusAt));
                } else {
                    StatsReporter.reportPageEvent("1242.status_detail.0.0", "action", "up",
                            "md5", StatsReporter.buildStatusKey(statusAt));
                }
            }
            statusPlayPresenter.userScrolled = true;
            statusPlayPresenter.lastPosition = to;
        }
        // Runs even when from equals to, so the current page is applied again.
        statusPlayPresenter.scrollTo(to);
    }
}
