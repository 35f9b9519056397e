/*
 * Contract for the friend status presenter: the view attaches itself, forwards lifecycle, refresh
 * and click events, and asks whether WhatsApp is open or to open it.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main.friend;

import android.content.Context;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;

import java.util.List;

/**
 * FriendStatus presenter.
 */
public interface FriendStatusPresenter {

    void attachView(FriendStatusUi view);

    void onResume();

    void onPause();

    interface Callback {
        void onAction();
    }

    void onRefresh();

    boolean isWhatsAppOpen();

    void openWhatsApp(Context context, String action);

    void onDownloadClick();

    void onListClick();

    void onStatusClick(List<StatusItem> statuses, int position);
}
