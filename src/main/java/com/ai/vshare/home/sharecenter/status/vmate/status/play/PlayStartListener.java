/*
 * Marks the viewing as started when the player is prepared, then finds the host of the card at the
 * current list position. When one exists, it sends that host code 1000, moves it to the playing
 * state and reports a start event.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import android.support.v7.widget.RecyclerView;

import com.ai.vshare.home.sharecenter.status.vmate.stat.StatsReporter;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.PlayCardView;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.PlayerHost;
import com.uc.muse.player.MusePlayer;
import com.uc.muse.player.IPlayView;

final class PlayStartListener implements MusePlayer.PreparedListener {

    private final StatusPlayPresenter presenter;

    PlayStartListener(StatusPlayPresenter p) {
        presenter = p;
    }

    @Override
    public final boolean onPrepared() {
        // viewStarted is set even when no host is found, so PlayEndListener still reports an end
        // for this viewing.
        presenter.viewStarted = true;
        PlayerHost player = null;
        RecyclerView.ViewHolder holder = presenter.videoView.getViewHolder(presenter.videoView.videoList.getCurrentPosition());
        if (holder != null && holder.itemView instanceof PlayCardView) {
            player = ((PlayCardView) holder.itemView).getCurrentPlayerView();
        }
        if (player != null) {
            player.seekTo(1000);
            player.startPlayback(IPlayView.State.STATE_Playing, presenter.videoView);
            StatsReporter.reportInternalEvent("1242.status_detail.0.0", "action", "start", "md5", StatsReporter.buildStatusKey(presenter.currentItem()), "tag", "0");
        }
        return false;
    }
}
