package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import android.view.View;

/** The back button closes the player. */
final class StatusVideoPalyer$7 implements View.OnClickListener {
    final StatusVideoPalyer this$0;

    StatusVideoPalyer$7(StatusVideoPalyer statusVideoPlayer) {
        this.this$0 = statusVideoPlayer;
    }

    @Override
    public final void onClick(View view) {
        this$0.finish();
    }
}
