/*
 * Builds and sends analytics events. Every method fills a fresh StatEvent.Builder with type
 * "j_clean", a module name, usually an action, and any string parameters, then calls build() and
 * then StatReceiver.commit(). The methods share no state and may be called in any order. Numeric
 * arguments are turned into strings with String.valueOf before being attached.
 */
package com.dorrorex.junkclean.stat;

import com.dorrorex.stat.StatReceiver;
import com.dorrorex.stat.StatEvent;

/**
 * Stat统计打点汇聚类
 */
public final class StatsReporter {

    public static void reportHome(String action) {
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "j_clean";
        builder.module = "home";
        builder.action = action;
        builder.build();
        StatReceiver.commit();

    }

    /**
     * Emits module "scan" with action "start" and the scan type as s_type; the duplicate scan
     * passes 2.
     */
    public static void reportScanStart(int scanType) {
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "j_clean";
        builder.module = "scan";
        builder.action = "start";
        builder.addParam("s_type", String.valueOf(scanType))
                .build();
        StatReceiver.commit();
    }

    /**
     * s_time carries the elapsed time exactly as given, and s_size the size total. The duplicate
     * scan passes an uptimeMillis difference and group.totalSize; for example, 2, 1500, 52428800
     * becomes s_type "2", s_time "1500", s_size "52428800".
     */
    public static void reportScanResult(int scanType, long scanTimeSpend, long size) {
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "j_clean";
        builder.module = "scan";
        builder.action = "ok";
        builder.addParam("s_type", String.valueOf(scanType))
                .addParam("s_time", String.valueOf(scanTimeSpend))
                .addParam("s_size", String.valueOf(size))
                .build();
        StatReceiver.commit();
    }

    /**
     * The origin string becomes the action, and the numeric type becomes the auth parameter.
     */
    public static void reportAuth(String origin, int type) {
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "j_clean";
        builder.module = "auth";
        builder.action = origin;
        builder.addParam("auth", String.valueOf(type))
                .build();
        StatReceiver.commit();
    }

    /**
     * No action is set here, so the event carries only the module and the entry parameter.
     */
    public static void reportEntry(String entry) {
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "j_clean";
        builder.module = "entry";
        builder.addParam("entry", entry)
                .build();
        StatReceiver.commit();
    }

    public static void reportCardDelete(String cardAction) {
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "j_clean";
        builder.module = "delete";
        builder.action = "card";
        builder.addParam("card", cardAction)
                .build();
        StatReceiver.commit();
    }

    /**
     * A button of the clean result screen: "0" invite, "1" go.
     */
    public static void reportResultClick(String button) {
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "j_clean";
        builder.module = "result";
        builder.action = "click";
        builder.addParam("btn", button)
                .build();
        StatReceiver.commit();
    }

    /**
     * Every branch yields the same text as String.valueOf(index). For example, 3 gives "3", and 12
     * falls to the default branch and gives "12".
     */
    public static String indexToString(int index) {
        switch (index) {
            case 0:
                return "0";
            case 1:
                return "1";
            case 2:
                return "2";
            case 3:
                return "3";
            case 4:
                return "4";
            case 5:
                return "5";
            default:
                return String.valueOf(index);
        }
    }
}
