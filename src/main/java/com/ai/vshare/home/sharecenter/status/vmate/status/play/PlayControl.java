/*
 * Lists the calls that drive status video playback for the player pages. Callers use them to
 * attach page views to a player host, to start, pause and release playback of status items, and to
 * ask whether playback is loading, playing or fullscreen.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import android.view.View;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.PlayerHost;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.WhatsAppShare;

public interface PlayControl {
    void bindItemView(View view, PlayerHost playerHost);

    boolean isFullscreen();

    boolean isLoading();

    boolean isPlaying();

    void loadUrl(String str);

    void pause();

    void playItem(StatusItem statusItem);

    void playItemWithCallback(StatusItem statusItem, WhatsAppShare.ShareCallback shareCallback);

    void release();

    void removeItem(StatusItem statusItem);

    void setItemView(PlayerHost playerHost);

    void showMessage(String str);
}
