/*
 * Keeps an in-memory list of status items fetched from Bootstrap.getItems on a pool thread.
 * loadStatuses starts the fetch. On a non-empty result it appends to or replaces the list under
 * the instance's monitor, then reports true; an empty result leaves the list unchanged and reports
 * false. getItems returns a copy taken under the same monitor. The one instance comes from
 * RepositoryHolder.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.data;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.share.Bootstrap;
import com.dorrorex.thumb.ThreadPools;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: VMateItem Repository
 */
public final class StatusRepository {

    /**
     * Guarded by this instance's monitor and replaced wholesale on a non-append load, so outside
     * readers should use getItems.
     */
    List<StatusItem> items;

    private StatusRepository() {
        items = new ArrayList<>();
    }

    public final List<StatusItem> getItems() {
        synchronized (this) {
            return new ArrayList<>(items);
        }
    }

    public final void loadStatuses(final ResultCallback callback, final boolean append) {
        fetchFromNetwork(new LoadCallback() {
            @Override
            public final void onLoaded(boolean succ, List items) {
                // Runs on the pool thread, so the callback is also invoked off the caller's
                // thread.
                if (succ && items != null && items.size() > 0) {
                    synchronized (StatusRepository.this) {
                        if (append) {
                            StatusRepository.this.items.addAll(items);
                        } else {
                            StatusRepository.this.items = new ArrayList<>(items);
                        }
                    }
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    private void fetchFromNetwork(final LoadCallback listener) {
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                List<StatusItem> list = Bootstrap.getItems();
                new StringBuilder("\u4ece\u7f51\u7edc\u83b7\u53d6\u5230\u7684\u6570\u636e\u6761\u6570 ").append(list.size());
                // A zero-size fetch is passed on as a failure with null items rather than as an
                // empty list.
                if (list.size() <= 0) {
                    if (listener != null) {
                        listener.onLoaded(false, null);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onLoaded(true, list);
                }
            }
        });
    }

    interface LoadCallback {
        void onLoaded(boolean succ, List<StatusItem> items);
    }

    public static final class RepositoryHolder {
        private static final StatusRepository instance = new StatusRepository();

        public static StatusRepository getInstance() {
            return instance;
        }
    }
}
