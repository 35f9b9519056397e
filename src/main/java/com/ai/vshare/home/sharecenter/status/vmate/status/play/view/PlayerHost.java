/*
 * Contract of a playback host: it supplies the current item and its container view, and it starts
 * playback at a position, attaches a view, pauses and seeks in milliseconds.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;

public interface PlayerHost {
    StatusItem getCurrentDataItem();

    ViewGroup getContainerView();

    void startPlayback(int position, Activity activity);

    void attachView(View view);

    void pause();

    void seekTo(int msec);
}
