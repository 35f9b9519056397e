/*
 * Receives scan results and scan-status callbacks from the transport agent started in
 * HotspotReceiveFragment.startScan, and drives the fragment's views and statistics. onItems
 * filters results by the fragment's oreoOnly or specificId mode and ignores them while a
 * connection is on screen. It then either marks the scan failed and clears the list, or shows the
 * hotspot pages and logs how many were found. onCount is moved to the main thread and either
 * starts a scan or reports a failure. All state lives in the fragment, which these callbacks read
 * and change directly.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.text.TextUtils;
import android.view.View;

import com.ai.vshare.util.AppUtils;
import com.share.aio.R;
import com.dorrorex.bean.WifiApConfig;
import com.dorrorex.callback.ListListener;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.CommonUtils;

import java.util.List;

final class HotspotListListener implements ListListener {

    final HotspotReceiveFragment fragment;

    HotspotListListener(HotspotReceiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItems(List<WifiApConfig> list) {
        // Results that arrive after the fragment has left its activity are dropped, because the
        // steps below use its views.
        if (fragment.getActivity() == null) return;
        if (null != list) {
            int count = list.size();
            // In a filtered mode the whole list is ignored unless it holds at least one wanted
            // hotspot, so an unmatched scan leaves the radar view unchanged. setHotspotList
            // applies the same test to each item.
            if (fragment.oreoOnly) {
                boolean flag = false;
                for (int i = 0; i < count; i++) {
                    if (list.get(i).ssidValue.startsWith("AndroidShare_")) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    return;
                }
            } else if (!TextUtils.isEmpty(fragment.specificId)) {
                boolean flag = false;
                for (int i = 0; i < count; i++) {
                    final WifiApConfig hotspot = list.get(i);
                    if (fragment.specificId.equals(hotspot.channelName)) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    return;
                }
            }
        }
        // A visible connecting layout means connectToHotspot has already switched the screen, so
        // new results must not replace it.
        if (fragment.connectingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // state is set to 1 before the empty check, and onScanFailed then overwrites it with 2
        // when nothing was found.
        fragment.state = 1;
        if (list == null || list.isEmpty()) {
            fragment.onScanFailed(R.string.swof_hotspot_recevie_empty_hint);
            fragment.clearHotspotList();
            fragment.logFindZero();
        } else {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "view";
            builder.module = HotspotReceiveFragment.getPageTag();
            builder.page = "wait";
            builder.action = fragment.currentPath;
            builder.send();
            if (!(fragment.scrollLayout.getVisibility() == View.VISIBLE)) {
                fragment.scrollLayout.setVisibility(View.VISIBLE);
            }
            fragment.showReceiveSuccess(true);
            fragment.setHotspotList(list);
        }
        // Elapsed time since startScan recorded the "scanAp" start. For example, 2500 ms is logged
        // as time "2.5" in the find event and in formatted form as s_time. Nothing is logged
        // unless the value is positive.
        long time = CommonUtils.getElapsedTime("scanAp", System.currentTimeMillis());
        if (time > 0) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "event";
            builder.module = HotspotReceiveFragment.getPageTag();
            builder.action = "find";
            int found = list == null ? 0 : list.size();
            WaLog.Builder counted = builder.setCount(found);
            counted.time = String.valueOf(time / 1000.0f);
            counted.page = fragment.currentPath;
            counted.send();

            String page = fragment.page;
            String tab = fragment.tab;
            String sTime = CommonUtils.formatMillisToSeconds(time);
            String hasFile = AppUtils.getTransferStatusFlag();
            String num = String.valueOf(found);
            StatEvent.Builder event = new StatEvent.Builder();
            event.type = "con_mgr";
            event.module = "scan_ap";
            event.action = "ok";
            event.addParam("page", page).addParam("tab", tab).addParam("has_f", hasFile).addParam("num", num).addParam("s_time", sTime).build();
            StatReceiver.getInstance();
        }
    }

    @Override
    public void onCount(final int count) {
        ThreadPools.postToMain(new Runnable() {
            @Override
            public void run() {
                // Count 1 starts a scan, but only when location is on; otherwise the location
                // dialog opens and no scan runs. Count 2 and every other value show the same
                // failure hint and differ only in the logged error, "1" versus "2".
                if (1 == count) {
                    if (!CommonUtils.isLocationEnabled()) {
                        fragment.showLocationDialog();
                        return;
                    }
                    fragment.startScan();
                } else if (2 == count) {
                    fragment.onScanFailed(R.string.swof_hotspot_recevie_fail_hint);
                    fragment.logScanFail("1");
                } else {
                    fragment.onScanFailed(R.string.swof_hotspot_recevie_fail_hint);
                    fragment.logScanFail("2");
                }
            }
        });
    }
}
