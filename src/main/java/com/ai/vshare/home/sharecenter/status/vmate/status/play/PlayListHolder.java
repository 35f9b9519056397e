/*
 * Keeps one shared list of status items for the player screen, which reads it in onSetup;
 * setPlayList replaces its contents.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;

import java.util.ArrayList;
import java.util.List;

public final class PlayListHolder {
    private static final List<StatusItem> playList = new ArrayList<>();

    public static synchronized void setPlayList(List<StatusItem> list) {
        // A null list leaves the previous items in place.
        if (list != null) {
            playList.clear();
            playList.addAll(list);
        }
    }

    public static List<StatusItem> getPlayList() {
        return playList;
    }
}
