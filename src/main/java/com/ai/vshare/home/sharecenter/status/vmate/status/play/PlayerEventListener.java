/*
 * Turns player state callbacks into codes for the card that is current in the list, looking the
 * holder up afresh on every event. Besides sending its code, play also schedules the swipe guide
 * on the main thread.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import android.support.v7.widget.RecyclerView;

import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.PlayCardView;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.PlayerHost;
import com.dorrorex.thumb.ThreadPools;
import com.uc.muse.player.MusePlayer;

/**
 * Forwards play-state changes to the host of the card at the current list position. An event is
 * dropped when no PlayCardView holder is bound there. Host codes: 1001 hides the play button
 * (playback runs), 1002 shows it (paused or stopped), 1010 hides the cover after the first frame.
 */
final class PlayerEventListener implements MusePlayer.PlayStateListener {

    private final StatusPlayPresenter presenter;

    PlayerEventListener(StatusPlayPresenter p) {
        presenter = p;
    }

    @Override
    public final void onPause() {
        PlayerHost player;
        RecyclerView.ViewHolder holder = presenter.videoView.getViewHolder(presenter.videoView.videoList.getCurrentPosition());
        if (holder != null) {
            player = holder.itemView instanceof PlayCardView ? ((PlayCardView) holder.itemView).getCurrentPlayerView() : null;
            if (player != null) {
                player.seekTo(1002);
            }
        }
    }

    @Override
    public final void onStop() {
        PlayerHost player;
        RecyclerView.ViewHolder holder = presenter.videoView.getViewHolder(presenter.videoView.videoList.getCurrentPosition());
        if (holder != null) {
            player = holder.itemView instanceof PlayCardView ? ((PlayCardView) holder.itemView).getCurrentPlayerView() : null;
            if (player != null) {
                player.seekTo(1002);
            }
        }
    }

    @Override
    public final void onResume() {
        PlayerHost player;
        RecyclerView.ViewHolder holder = presenter.videoView.getViewHolder(presenter.videoView.videoList.getCurrentPosition());
        if (holder != null) {
            player = holder.itemView instanceof PlayCardView ? ((PlayCardView) holder.itemView).getCurrentPlayerView() : null;
            if (player != null) {
                player.seekTo(1001);
            }
        }
    }

    @Override
    public final void onPlay() {
        PlayerHost player;
        RecyclerView.ViewHolder holder = presenter.videoView.getViewHolder(presenter.videoView.videoList.getCurrentPosition());
        if (holder != null) {
            player = holder.itemView instanceof PlayCardView ? ((PlayCardView) holder.itemView).getCurrentPlayerView() : null;
            if (player == null) {
                return;
            }
            // A new GuideRunnable is posted on every play, 3 s later. Repeated posts do nothing
            // extra because each checks the shown flag when it runs. The post comes before the
            // 1010 code is sent.
            ThreadPools.postToMainDelayed(new GuideRunnable(presenter), 3000L);
            player.seekTo(1010);
        }
    }
}
