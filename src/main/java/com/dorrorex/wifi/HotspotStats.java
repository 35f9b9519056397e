/*
 * Sends hotspot create, connect and disconnect statistics as WaLog events through one shared
 * instance holding three sessions. Each session stamps a start time under its name in CommonUtils
 * when it is marked. Every event it reports carries the time elapsed since that stamp, plus an ap
 * type flag taken from its connected state. reportStateChange measures from the start time that
 * reportCreate stamps on the disconnect session.
 */
package com.dorrorex.wifi;

import android.text.TextUtils;

import com.dorrorex.stat.WaLog;
import com.dorrorex.util.CommonUtils;

public final class HotspotStats {
    private static final HotspotStats INSTANCE = new HotspotStats();
    String apTypeKey = "ap_type";
    StatsSession connectSession = new StatsSession("APConnect");
    public StatsSession createSession = new StatsSession("APCreate");
    private StatsSession disconnectSession = new StatsSession("APDisconnect");
    String typeOff = "0";
    String typeOn = "1";

    public static HotspotStats getInstance() {
        return INSTANCE;
    }

    private HotspotStats() {
    }

    public static void reportTling() {
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "event";
        builder.module = "t_ling";
        builder.action = "";
        builder.send();
    }

    public static void reportTlingAlt() {
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "event";
        builder.module = "t_ling";
        builder.action = "";
        builder.send();
    }

    public final void reportCreate() {
        this.connectSession.reportEvent("", 0, null);
        // Copying the flag also restamps the disconnect session's start time, so later
        // state-change events measure their elapsed time from here.
        this.disconnectSession.setConnected(this.createSession.connected);
    }

    public final void reportConnect(int i, String str) {
        this.connectSession.reportEvent("", i, str);
    }

    public final void reportStateChange(int i) {
        String str = null;
        // Only codes 118 and 119 get a message; any other code leaves it null, so reportEvent
        // sends no errorMsg.
        switch (i) {
            case 118:
                str = "";
                break;
            case 119:
                str = "";
                break;
        }
        this.disconnectSession.reportEvent("", i, str);
    }

    public final class StatsSession {
        boolean connected = false;
        private String sessionName = "";

        StatsSession(String str) {
            this.sessionName = str;
        }

        /**
         * Timings are keyed by session name, so two sessions sharing a name would overwrite each
         * other's start time.
         */
        public final void setConnected(boolean z) {
            this.connected = z;
            CommonUtils.recordStartTime(this.sessionName, System.currentTimeMillis());
        }

        public final void reportEvent(String str, int i, String str2) {
            long elapsedTime = CommonUtils.getElapsedTime(this.sessionName, System.currentTimeMillis());
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "event";
            builder.module = "t_ling";
            builder.action = str;
            builder.time = CommonUtils.formatMillisToSeconds(elapsedTime);
            String str3 = HotspotStats.this.apTypeKey;
            String resolveTypeFlag = resolveTypeFlag();
            WaLog.Builder event = builder.addParam(str3, resolveTypeFlag);
            // A zero code adds no error field; any other code, say 118, is sent as the string
            // "118".
            if (i != 0) {
                event.error = String.valueOf(i);
            }
            if (!TextUtils.isEmpty(str2)) {
                event.errorMsg = str2;
            }
            event.send();
        }

        private String resolveTypeFlag() {
            return this.connected ? HotspotStats.this.typeOn : HotspotStats.this.typeOff;
        }
    }
}
