package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import android.support.v7.widget.RecyclerView;

/**
 * A drag of the list marks a scroll as pending; scrollWithDelay clears it when a load ends.
 */
final class StatusVideoPalyer$4 extends RecyclerView.OnScrollListener {
    final StatusVideoPalyer this$0;

    StatusVideoPalyer$4(StatusVideoPalyer statusVideoPlayer) {
        this.this$0 = statusVideoPlayer;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            StatusVideoPalyer.access$2300(this$0);
        }
    }
}
