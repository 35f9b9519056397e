/*
 * Loads share history items through ShareItemLoader and hands them to a HistoryUserView, marking
 * the entry that matches the currently connected peer. The constructor registers the presenter
 * with EventBus for item and task events, so avatar updates arrive through onItem and onFinish.
 * load starts the loader with this presenter as its result callback. onLoaded then sorts and shows
 * the list, and onEmpty shows the error state.
 */
package com.ai.vshare.home.history.presenter;

import android.content.Intent;

import com.ai.vshare.base.presenter.Loadable;
import com.ai.vshare.home.shareitem.ShareItem;
import com.ai.vshare.home.shareitem.ShareItemLoader;
import com.ai.vshare.home.history.view.HistoryUserView;
import com.ai.vshare.home.share.loader.DataLoader;
import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.callback.ItemCallback;
import com.dorrorex.callback.TaskListener;
import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.TransferManager3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public final class HistoryUserPresenter
        implements Loadable,
        DataLoader.ResultCallback<ShareItem>,
        TaskListener,
        ItemCallback {
    private ShareItemLoader loader = new ShareItemLoader();
    HistoryUserView view;

    public HistoryUserPresenter(HistoryUserView view) {
        this.view = view;
        EventBus.getInstance().addItemListener(this);
        EventBus.getInstance().addTaskListener(this);
    }

    public final void load() {
        this.loader.load(this, null);
    }

    public final void onLoaded(final ArrayList<ShareItem> items, Intent intent) {
        // Posting to the main thread keeps view calls off whichever thread the loader uses to call
        // back.
        ThreadPools.postToMain(new Runnable() {
            public final void run() {
                DeviceInfo peer = TransferManager.getInstance().connectedPeer;
                if (peer != null) {
                    Iterator iterator = items.iterator();

                    ShareItem item;
                    // This loop looks for the first item whose path equals the peer's utdid. If
                    // the iterator runs out first, the list is sorted and shown with nothing
                    // marked, and run returns early.
                    do {
                        if (!iterator.hasNext()) {
                            Collections.sort(items, sortComparator);
                            HistoryUserPresenter.this.view.showItems(items);
                            return;
                        }

                        item = (ShareItem) iterator.next();
                    } while (!item.path.equals(peer.utdid));

                    // The currently connected peer is marked and shows the number of running transfers
                    item.selected = true;
                    item.unreadCount =
                            TransferManager3.getInstance().activeTasks.size();
                }

                // This point is reached when there is no connected peer or when a match was
                // marked, so every path sorts before showing.
                Collections.sort(items, sortComparator);
                HistoryUserPresenter.this.view.showItems(items);
            }
        });
    }

    // Selected items first, the rest by descending size
    Comparator<ShareItem> sortComparator =
            new Comparator() {
                // For example, unselected items of size 10 and 5 compare as -1, so 10 comes first,
                // and equal sizes give 0. A selected first argument returns -1 whatever the second
                // holds.
                public final int compare(Object first, Object second) {
                    ShareItem firstItem = (ShareItem) first;
                    ShareItem secondItem = (ShareItem) second;
                    boolean firstSelected = firstItem.selected;
                    int before = -1;
                    if (!firstSelected) {
                        if (secondItem.selected) {
                            return 1;
                        } else if (firstItem.size > secondItem.size) {
                            return before;
                        } else {
                            return firstItem.size == secondItem.size ? 0 : 1;
                        }
                    } else {
                        return before;
                    }
                }
            };

    public final void onEmpty() {
        ThreadPools.postToMain(
                new Runnable() {
                    public final void run() {
                        HistoryUserPresenter.this.view.showError();
                    }
                });
    }

    /**
     * This is called on the caller's thread and is not posted to main, unlike onLoaded and
     * onEmpty.
     */
    public final void onItem(AvatarInfo avatarInfo) {
        this.view.updateItem(avatarInfo);
    }

    /**
     * Builds an AvatarInfo keyed by the peer's utdid so the view can refresh that row's name and
     * avatar. Nothing happens when no peer is connected.
     */
    public final void onFinish() {
        DeviceInfo peer = TransferManager.getInstance().connectedPeer;
        if (peer != null) {
            AvatarInfo avatarInfo = new AvatarInfo(peer.utdid);
            avatarInfo.setModelName(peer.name);
            avatarInfo.avatarType = peer.avatarIndex;
            this.view.updateItem(avatarInfo);
        }
    }
}
