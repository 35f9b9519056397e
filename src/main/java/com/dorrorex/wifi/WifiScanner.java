/*
 * Singleton that scans for access points. A task repeating one second after each run turns off any
 * hotspot, turns Wi-Fi on, starts a scan and waits up to a second on a lock that the scan-results
 * receiver notifies. Results with an accepted SSID pattern become WifiApConfig entries, one per
 * SSID. updateResults then merges them into scanResults by BSSID, and each change posts a copy to
 * the callback on the main thread. WifiHotspotManager sets scanning, the receiver and the
 * callback, and starts or cancels the task.
 */
package com.dorrorex.wifi;

import android.net.wifi.ScanResult;

import com.dravavel.shareit.api.util.SsidHelper;
import com.dorrorex.bean.WifiApConfig;
import com.dorrorex.callback.ListListener;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.WifiUtils;
import com.dorrorex.transport.ReceiveService;
import com.dorrorex.util.StringUtils;
import com.dorrorex.util.WifiHelper;
import com.dorrorex.net.wifi.WifiApCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class WifiScanner {

    private static final String TAG = "c";
    /**
     * Set and cleared by WifiHotspotManager; while it is false, notifyScanResultChanged delivers
     * nothing.
     */
    boolean scanning = false;
    List<WifiApConfig> scanResults = new ArrayList<>();
    /**
     * Counts empty scans in a row; it is reset by any non-empty scan, by startScan and when the
     * limit triggers a failure report.
     */
    int emptyScanCount = 0;
    WifiStateReceiver receiver;
    private ListListener callback;
    /**
     * Up to 20 empty scans in a row pass as normal; the 21st calls onCount(2), resets the count
     * and skips the list update.
     */
    private int maxEmptyScans = 20;
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Non-null exactly while a periodic scan is scheduled; guarded by this object's monitor in
     * startScheduledScan and cancelScan.
     */
    private Future scanTask = null;
    /**
     * A separate monitor used only for the wait and notify, so a waiting scan does not block the
     * methods that are synchronized on this.
     */
    private final Object lock = new Object();
    /**
     * Wakes a waiting scanWifi early on a successful scan broadcast; a failed one is ignored, and
     * the wait runs its full second.
     */
    WifiStateReceiver.WifiStateCallback wakeListener = new WifiStateReceiver.WifiStateAdapter() {
        @Override
        public final void onScanResults(boolean success) {
            if (success) {
                synchronized (lock) {
                    lock.notifyAll();
                }
                return;
            }
        }
    };

    private WifiScanner() {
    }

    public static WifiScanner getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Callback changes and deliveries share this object's lock, so clearCallback cannot run in the
     * middle of a delivery.
     */
    public final synchronized void setCallback(ListListener listener) {
        callback = listener;
    }

    /**
     * Does nothing when a task exists. Each run starts 1 second after the last one ends, and a
     * Throwable from a run is logged, so later runs still happen.
     */
    final void startScheduledScan() {
        synchronized (this) {
            if (scanTask == null) {
                scanTask = scheduler.scheduleWithFixedDelay(
                    new Runnable() {
                        @Override
                        public final void run() {
                            WifiScanner wifiScanner = WifiScanner.this;
                            try {
                                if (WifiApCompat.isWifiApEnabled(WifiHelper.getInstance().wifiManager)) {
                                    WifiHelper.getInstance().disableHotspot();
                                }
                                if (!WifiHelper.getInstance().wifiManager.isWifiEnabled()) {
                                    WifiHelper.getInstance().setWifiEnabled(true);
                                }
                                wifiScanner.scanWifi();
                            } catch (Throwable t) {
                                WaLog.Builder log = new WaLog.Builder();
                                log.logType = "event";
                                log.page = "t_error";
                                log.errorMsg = "scan error";
                                log.send();
                            }
                        }
                    },
                    0, 1, TimeUnit.SECONDS
                );
            }
        }
    }

    final void scanWifi() {
        try {
            WifiHelper.getInstance().wifiManager.startScan();
            synchronized (this.lock) {
                // Waits at most 1000 ms, returning early on a notify, then reads whatever results
                // the manager holds.
                this.lock.wait(1000);
            }
            List<ScanResult> results = WifiHelper.getInstance().wifiManager.getScanResults();
            List<WifiApConfig> configs = new ArrayList<>();
            boolean resultsChanged = false;
            if (results != null) {
                new StringBuilder("===Ap=== get scan results:")
                    .append(results.size());
                boolean hasValidResults = true;
                if (results.size() == 0) {
                    hasValidResults = (++this.emptyScanCount) <= this.maxEmptyScans;
                    if (!hasValidResults) {
                        this.emptyScanCount = 0;
                        reportScanFailure();
                    }
                } else {
                    this.emptyScanCount = 0;
                }
                if (hasValidResults) {
                    List<ScanResult> filtered = WifiUtils.filterScanResults(results);
                    if (filtered != null) {
                        for (ScanResult sr : filtered) {
                            // Keeps only SSIDs that contain swof-, start with the share prefix
                            // tested below, or pass SsidHelper.isValidSsid.
                            if (!sr.SSID.contains("swof-") && !sr.SSID.startsWith("AndroidShare_") && !SsidHelper.isValidSsid(sr.SSID)) {
                                continue;
                            }
                            WifiApConfig ap = new WifiApConfig();
                            ap.ssidValue = sr.SSID;
                            ap.bssidValue = sr.BSSID;
                            ap.keyValue = ReceiveService.hotspotIp();
                            ap.androidShare = ap.ssidValue.startsWith("AndroidShare_");
                            // An SSID with three or more dash parts gives the name from part two
                            // and the config from part three, with a trailing dash as a flag. E.g.
                            // a-b-c- splits to [a, b, c], so the name is b, the config is c and
                            // the flag is true. Only the SsidHelper case sets kind 1.
                            String[] parts = sr.SSID.split("-");
                            ap.kind = 0;
                            if (parts.length > 2) {
                                ap.nameValue = parts[1];
                                ap.parseConfig(parts[2], sr.SSID.endsWith("-"));
                                // A base64 name is decoded once, here, where the entry is made.
                                if (ap.isParsed) {
                                    ap.nameValue = StringUtils.base64Decode(ap.nameValue);
                                }
                            } else if (ap.androidShare) {
                                ap.nameValue = parts[0];
                            } else if (SsidHelper.isValidSsid(sr.SSID)) {
                                ap.nameValue = SsidHelper.decodeSsid(sr.SSID);
                                ap.kind = 1;
                            }
                            // A later result with the same SSID replaces the earlier one in place,
                            // so each SSID appears once per scan.
                            int idx = indexOfSsid(configs, sr.SSID);
                            if (idx < 0) {
                                configs.add(ap);
                            } else {
                                configs.set(idx, ap);
                            }
                        }
                    }
                    resultsChanged = updateResults(configs);
                }
            } else {
                // A null result list counts as empty: the stored list is cleared by updateResults,
                // and emptyScanCount is not touched.
                resultsChanged = updateResults(configs);
            }
            if (resultsChanged) {
                notifyScanResultChanged();
            }
        } catch (SecurityException se) {
            // A SecurityException from the scan calls reports onCount(2), as the empty-scan limit
            // does.
            reportScanFailure();
        } catch (Throwable t) {
            // Runtime errors go on to the scheduled task's handler; an interrupted wait is still
            // swallowed here.
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
        }
    }

    final void cancelScan() {
        synchronized (this) {
            if (scanTask != null) {
                scanTask.cancel(true);
                scanTask = null;
            }
        }
    }

    /**
     * Posts a copy, so the main-thread callback sees a fixed list while later scans change
     * scanResults.
     */
    final void notifyScanResultChanged() {
        if (this.scanning) {
            new StringBuilder("===Ap=== scan result changed, size:")
                .append(this.scanResults.size());
            final List<WifiApConfig> snapshot = new ArrayList<>(this.scanResults);
            ThreadPools.postToMain(new Runnable() {
                @Override
                public final void run() {
                    deliverResults(snapshot);
                }
            });
        }
    }

    private synchronized void deliverResults(List<WifiApConfig> results) {
        if (callback != null) {
            callback.onItems(results);
        }
    }

    final synchronized void clearCallback() {
        this.callback = null;
    }

    /**
     * Calls the callback on the scanning thread, not posted to the main thread like results.
     */
    private synchronized void reportScanFailure() {
        callback.onCount(2);
    }

    /**
     * Returns true when the stored list changed. An empty store takes newList whole, and an empty
     * newList clears the store. Otherwise gone BSSIDs are removed, BSSIDs shown under a new SSID
     * are replaced in place, and the rest of newList is put at the front. E.g. [A(b1), B(b2)] with
     * [A'(b1), C(b3)] gives [C, A'].
     */
    private boolean updateResults(List<WifiApConfig> newList) {
        boolean delivered;

        if (scanResults.size() == 0 && newList.size() != 0) {
            scanResults = newList;
            delivered = true;
        } else if (scanResults.size() != 0 && newList.size() == 0) {
            scanResults.clear();
            delivered = true;
        } else {
            List<WifiApConfig> currentCopy = new ArrayList<>(scanResults);
            delivered = false;
            for (int i = currentCopy.size() - 1; i >= 0; --i) {
                WifiApConfig existing = currentCopy.get(i);
                if (indexOfBssid(newList, existing.bssidValue) != -1) {
                    while (true) {
                        int matchIdx = indexOfBssid(newList, existing.bssidValue);
                        if (matchIdx == -1) {
                            break;
                        }
                        // Matched entries are taken out of the caller's list, so only new BSSIDs
                        // are left for the insert at the front.
                        WifiApConfig replacement = newList.remove(matchIdx);
                        if (!existing.ssidValue.equals(replacement.ssidValue)) {
                            int liveIdx = scanResults.indexOf(existing);
                            if (liveIdx >= 0) {
                                scanResults.set(liveIdx, replacement);
                                delivered = true;
                            }
                        }
                    }
                } else {
                    scanResults.remove(existing);
                    delivered = true;
                }
            }
            if (newList.size() > 0) {
                scanResults.addAll(0, newList);
                delivered = true;
            }
        }
        return delivered;
    }

    /**
     * First index whose BSSID equals the argument, or -1.
     */
    private static int indexOfBssid(List<WifiApConfig> list, String bssid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).bssidValue.equals(bssid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * First index whose SSID equals the argument, or -1.
     */
    private static int indexOfSsid(List<WifiApConfig> list, String ssid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).ssidValue.equals(ssid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The single instance is made when getInstance first runs, and class initialisation makes that
     * thread-safe.
     */
    static final class InstanceHolder {
        private static final WifiScanner instance = new WifiScanner();
    }

}
