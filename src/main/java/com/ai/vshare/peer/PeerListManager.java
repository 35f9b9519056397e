/*
 * Maintains the unfinished incoming transfers grouped by peer, limited to peers found in the
 * stored connection records, and pushes each new grouping to listeners on the main thread. A
 * refresh reads either the stored transfer records or the live receive-task list, builds a fresh
 * map on a pool thread and swaps it into devicesByName whole. The peer filter loads
 * asynchronously, so a refresh requested before it is available is parked in pendingRefresh and
 * run once the load finishes. Completion events from the transfer manager, which the singleton
 * subscribes to when it is created, reload the filter.
 */
package com.ai.vshare.peer;

import android.text.TextUtils;

import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.callback.TransferListener;
import com.dorrorex.config.TransferManager;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.TransferManager3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PeerListManager implements TransferListener {

    private static PeerListManager instance;
    public CopyOnWriteArrayList<ListListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Refresh tasks build a new map and assign it here rather than editing the current one, so a
     * listener holding an earlier map keeps a consistent view; volatile makes the new reference
     * visible to other threads.
     */
    public volatile HashMap<String, ArrayList<ProgressBean>> devicesByName = new HashMap<>();
    /**
     * Refresh deferred until the filter load finishes; only one is held at a time.
     */
    private RefreshTask pendingRefresh;
    /**
     * Device utdid values that a transfer's digest must match to be listed; a load replaces the
     * list only when it yields a non-empty result.
     */
    ArrayList<String> filterNames = new ArrayList<>();

    static final class InstanceHolder {
        public static PeerListManager instance = new PeerListManager();
    }

    private PeerListManager() {
        TransferManager.getInstance().addListener(this);
    }

    public static PeerListManager getInstance() {
        if (instance == null) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    final void refreshFromScan() {
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                ArrayList<SimpleTransportBean> records = RecordDbManager.getInstance().queryAllTransfers();
                if (records != null) {
                    HashMap<String, ArrayList<ProgressBean>> grouped = new HashMap<>();
                    for (ProgressBean record : records) {
                        // Skips the service's own entries, peers outside the filter, and records
                        // with a nonzero hasHash or already finished. With filter [A, B] and
                        // unfinished records whose digests are A, A and C, the result is {A:
                        // [first, second]}. While the filter is empty every record is skipped and
                        // listeners get an empty map.
                        if ("AllInOneShare_Service".equals(record.digest)) continue;
                        if (filterNames != null && !filterNames.contains(record.digest)) continue;
                        if (record.hasHash != 0 || record.isFinished()) continue;
                        ArrayList<ProgressBean> group = grouped.get(record.digest);
                        if (group == null) {
                            group = new ArrayList<ProgressBean>();
                            grouped.put(record.digest, group);
                        }
                        try {
                            group.add(record);
                        } catch (Exception e) {
                        }
                    }
                    // If the query returned null, the previous map stays in place and listeners
                    // are still notified with it.
                    devicesByName = grouped;
                }
                notifyListeners();
            }
        });
    }

    final void refreshFromTransport() {
        ThreadPools.execute(new Runnable() {
            @Override
            public final void run() {
                // Same filtering and grouping as refreshFromScan, but over the live receive tasks
                // instead of stored records.
                ArrayList<ProgressBean> transports = TransferManager3.getInstance().getReceiveTaskList();
                if (transports != null) {
                    HashMap<String, ArrayList<ProgressBean>> grouped = new HashMap<>();
                    for (ProgressBean transport : transports) {
                        if ("AllInOneShare_Service".equals(transport.digest)) continue;
                        if (filterNames != null && !filterNames.contains(transport.digest)) continue;
                        if (transport.hasHash != 0 || transport.isFinished()) continue;
                        ArrayList<ProgressBean> group = grouped.get(transport.digest);
                        if (group == null) {
                            group = new ArrayList<ProgressBean>();
                            grouped.put(transport.digest, group);
                        }
                        try {
                            group.add(transport);
                        } catch (Exception e) {
                        }
                    }
                    devicesByName = grouped;
                }
                notifyListeners();
            }
        });
    }

    public final void addListener(ListListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(ListListener listener) {
        listeners.remove(listener);
    }

    public final void refresh(boolean transportMode) {
        // Runs at once only when filter names are loaded; otherwise the request waits for
        // loadFilterNames to deliver them.
        if (filterNames != null && filterNames.size() != 0) {
            if (transportMode) {
                refreshFromTransport();
            } else {
                refreshFromScan();
            }
        } else {
            // Filter names not loaded yet: load them and run the refresh once they arrive.
            loadFilterNames();
            // A later transport-mode request upgrades a parked scan refresh, but a scan request
            // never downgrades a parked transport refresh.
            if (pendingRefresh == null) {
                pendingRefresh = new RefreshTask(transportMode);
            } else if (transportMode) {
                pendingRefresh.transportMode = true;
            }
        }
    }

    /**
     * Listeners run on the main thread and receive the map most recently built by a refresh
     * task.
     */
    public final void notifyListeners() {
        if (filterNames == null) {
            loadFilterNames();
        }
        // Captured before posting, so listeners get the map current at this call even if a refresh
        // swaps in another before the main thread runs.
        final HashMap<String, ArrayList<ProgressBean>> snapshot = devicesByName;
        ThreadPools.postToMain(new Runnable() {
            @Override
            public final void run() {
                for (ListListener listener : listeners) {
                    listener.onListChanged(snapshot);
                }
            }
        });
    }

    private void loadFilterNames() {
        RecordDbManager.getInstance().queryConnects(new RecordDbManager.Callback() {
            @Override
            public final void onResult(Object result) {
                // Devices with an empty utdid are dropped; if all are dropped the filter becomes
                // an empty list and later refreshes list nothing.
                ArrayList<DeviceInfo> devices = (ArrayList<DeviceInfo>) result;
                if (devices != null && devices.size() > 0) {
                    ArrayList<String> names = new ArrayList<String>();
                    for (DeviceInfo device : devices) {
                        if (!TextUtils.isEmpty(device.utdid)) {
                            names.add(device.utdid);
                        }
                    }
                    filterNames = names;
                }
                // The parked refresh runs whether or not new names arrived, then is cleared so it
                // fires only once.
                if (pendingRefresh != null) {
                    pendingRefresh.run();
                    pendingRefresh = null;
                }
            }

            @Override
            public final void onEmpty() {
                // With no connection records the filter keeps its previous contents, but the
                // parked refresh is still released.
                if (pendingRefresh != null) {
                    pendingRefresh.run();
                    pendingRefresh = null;
                }
            }
        });
    }

    @Override
    public final void onCode(int code) {
    }

    @Override
    public final void onMessage(int code, String message) {
    }

    @Override
    public final void onProgress(int current, int total) {
    }

    @Override
    public final void onError(int code, int errorCode, int errorType, String errorMsg) {
    }

    @Override
    public final void onHint(String hint) {
    }

    @Override
    public final void onToggle(boolean toggle) {
    }

    @Override
    public final void onFilesChanged(Map<String, DeviceInfo> files) {
    }

    @Override
    public final void onComplete(boolean success, String path, Map<String, DeviceInfo> files) {
        // A finished transfer can change the stored connections, so the filter is reloaded, which
        // also runs any parked refresh.
        loadFilterNames();
    }

    @Override
    public final void onCompleteDetailed(boolean success, String path, Map<String, DeviceInfo> files, boolean resolved, boolean deleted, String folderId) {
        loadFilterNames();
    }

    @Override
    public final void onResult(boolean success, int code, String message) {
    }

    @Override
    public final void onClosed() {
    }

    /**
     * Receives the grouped map keyed by digest, always invoked on the main thread.
     */
    public interface ListListener {
        void onListChanged(HashMap<String, ArrayList<ProgressBean>> list);
    }

    /**
     * Remembers which source a deferred refresh should read; run only schedules the background
     * refresh and does not do the work inline.
     */
    public final class RefreshTask implements Runnable {
        boolean transportMode;

        RefreshTask(boolean mode) {
            transportMode = mode;
        }

        @Override
        public final void run() {
            if (transportMode) {
                refreshFromTransport();
            } else {
                refreshFromScan();
            }
        }
    }
}
