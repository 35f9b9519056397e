package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import com.e.a.d;

final class StatusVideoPalyer$6 implements d.b_2 {
    final StatusVideoPalyer this$0;

    StatusVideoPalyer$6(StatusVideoPalyer statusVideoPlayer) {
        this.this$0 = statusVideoPlayer;
    }

    @Override
    public final void a() {
        StatusPlayPresenter statusPlayPresenter = this.this$0.presenter;
        // refreshing keeps a second refresh from being queued. The task is posted to the
        // presenter's handler rather than run inline.
        if (!statusPlayPresenter.refreshing) {
            statusPlayPresenter.refreshing = true;
            StatusPlayPresenter$5 refreshTask = new StatusPlayPresenter$5(statusPlayPresenter);
            statusPlayPresenter.handler.post(refreshTask);
        }
    }
}
