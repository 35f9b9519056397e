/*
 * Calls a presenter makes on the friend status panel: show the open prompt or a status list, fold
 * or unfold it, read the feature flag.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main.friend;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;

import java.util.List;

/**
 * Friend status UI.
 */
public interface FriendStatusUi {
    void showOpenWhatsAppState();

    void setStatusList(List<StatusItem> statuses);

    void collapse();

    void expand();

    boolean isFeatureEnabled();
}
