/*
 * Reports the end of a viewing only when a start or pending view was recorded, then clears both
 * flags so a second onEnd sends nothing.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.uc.muse.player.MusePlayer;

final class PlayEndListener implements MusePlayer.EndListener {

    private final StatusPlayPresenter presenter;

    PlayEndListener(StatusPlayPresenter p) {
        presenter = p;
    }

    @Override
    public final void onEnd() {
        if (presenter.viewStarted || presenter.viewPending) {
            StatsReporter.reportInternalEvent("1242.status_detail.0.0", "action", "end", "md5", StatsReporter.buildStatusKey(presenter.currentItem()), "tag", "0");
        }
        presenter.viewStarted = false;
        presenter.viewPending = false;
    }
}
