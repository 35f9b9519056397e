package com.ai.vshare.home.share.views.video;

import android.widget.SeekBar;

import com.dorrorex.stat.WaLog;

public final class VideoMenuView$1 implements SeekBar.OnSeekBarChangeListener {
    final VideoMenuView videoMenu;
    private boolean tracking;

    public VideoMenuView$1(VideoMenuView videoMenu) {
        this.videoMenu = videoMenu;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        if (z) {
            this.videoMenu.showControls();
            if (this.tracking) {
                this.videoMenu.hideHandler.removeMessages(100);
            }
            VideoPlayerManager.getInstance().seekTo(seekBar.getProgress() / 10);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops auto-hide while the thumb is held.
        this.tracking = true;
        this.videoMenu.hideHandler.removeMessages(100);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.tracking = false;
        this.videoMenu.showControls();
        int progress = seekBar.getProgress() / 10;
        VideoPlayerManager.getInstance().seekTo(progress);
        // A drag while paused leaves the play icon.
        if (!this.videoMenu.paused) {
            this.videoMenu.showPauseIcon();
        }
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "ck";
        builder.module = "v_play";
        builder.ckUrl = "v_seek";
        builder.send();
    }
}
