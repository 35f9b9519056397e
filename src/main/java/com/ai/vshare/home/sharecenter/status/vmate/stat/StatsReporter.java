/*
 * Builds statistics events in two families. The vmstatus family uses numeric action codes and an
 * spm parameter, and its reports only call build(). The status family uses named module and action
 * values and calls StatReceiver.commit() after each build(). Callers use the fixed report methods
 * or the three generic ones that take their own spm and key/value parameters.
 */
package com.ai.vshare.home.sharecenter.status.vmate.stat;

import com.ai.vshare.home.sharecenter.status.vmate.status.util.Md5Utils;
import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;

public final class StatsReporter {

    /**
     * params are read as key, value pairs, and an odd last entry is dropped. Example: ("a", "1",
     * "b") adds only a=1, and fewer than two entries add nothing beyond spm.
     */
    public static void reportPageEvent(String p, String... params) {
        StatEvent.Builder builder = newVmStatusBuilder();
        builder.action = "2101";
        StatEvent.Builder b = builder.addParam("spm", p);
        if (params.length >= 2) {
            for (int i = 0; i < params.length - 1; i += 2) {
                b.addParam(params[i], params[i + 1]);
            }
        }
        b.build();
    }

    /**
     * Same pairing as reportPageEvent, with action 19999 instead of 2101.
     */
    public static void reportInternalEvent(String p, String... params) {
        StatEvent.Builder builder = newVmStatusBuilder();
        builder.action = "19999";
        StatEvent.Builder b = builder.addParam("spm", p);
        if (params.length >= 2) {
            for (int i = 0; i < params.length - 1; i += 2) {
                b.addParam(params[i], params[i + 1]);
            }
        }
        b.build();
    }

    /**
     * Same pairing, with action 2201.
     */
    public static void reportActionEvent(String p, String... params) {
        StatEvent.Builder builder = newVmStatusBuilder();
        builder.action = "2201";
        StatEvent.Builder b = builder.addParam("spm", p);
        if (params.length >= 2) {
            for (int i = 0; i < params.length - 1; i += 2) {
                b.addParam(params[i], params[i + 1]);
            }
        }
        b.build();
    }

    /**
     * Each call returns a new builder, so reports do not share parameters.
     */
    public static StatEvent.Builder newVmStatusBuilder() {
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "vmstatus";
        return builder;
    }

    public static String buildStatusKey(StatusItem item) {
        // A null item gives an empty key. Otherwise the summary and String.valueOf(thumb) are
        // joined and passed to Md5Utils.md5, so items with equal summary and thumb share a key.
        return item == null ? "" : Md5Utils.md5(item.getSummary() + String.valueOf(item.thumb));
    }

    public static void reportStatusDetailView(String key, String contentType) {
        StatEvent.Builder builder = newVmStatusBuilder();
        builder.action = "2001";
        // spm-url is sent empty and tag is always 0.
        builder.addParam("spm", "1242.status_detail.0.0").addParam("spm-url", "").addParam("md5", key).addParam("tag", "0").addParam("content_type", contentType).build();
    }

    public static void reportToastChoose(String from, String result) {
        StatEvent.Builder builder = newVmStatusBuilder();
        builder.action = "2101";
        // result goes to name and from to from.
        builder.addParam("spm", "1242.status.toast.choose").addParam("name", result).addParam("from", from).build();
    }

    public static void reportVideoDownload(String key) {
        StatEvent.Builder builder = newVmStatusBuilder();
        builder.action = "2101";
        builder.addParam("spm", "1242.status.video.download").addParam("md5", key).build();
    }

    public static void reportWhatsappRefresh(String folder, String isContent) {
        StatEvent.Builder builder = newVmStatusBuilder();
        builder.action = "2101";
        // folder is sent as type and isContent as is_content.
        builder.addParam("spm", "1242.status.whatsapp.refresh").addParam("is_content", isContent).addParam("type", folder).build();
    }

    public static void reportWhatsappRefreshSilent(String isContent) {
        StatEvent.Builder builder = newVmStatusBuilder();
        // Same spm as the refresh report above, but with action 2201 and no type parameter.
        builder.action = "2201";
        builder.addParam("spm", "1242.status.whatsapp.refresh").addParam("is_content", isContent).build();
    }

    public static void reportWhatsappFolder(String status) {
        StatEvent.Builder builder = newVmStatusBuilder();
        builder.action = "2101";
        builder.addParam("spm", "1242.status.whatsapp.folder").addParam("status", status).build();
    }

    public static void reportStatusLike(String key, String contentType) {
        StatEvent.Builder builder = newVmStatusBuilder();
        builder.action = "2101";
        builder.addParam("spm", "1242.status_detail.like.0").addParam("md5", key).addParam("content_type", contentType).build();
    }

    public static void reportStatusEntry(String folder, String hitCount, String totalCount, String source) {
        StatEvent.Builder builder = newVmStatusBuilder();
        builder.action = "19999";
        // folder goes to tag, hitCount to status, totalCount to label and source to entry.
        builder.addParam("spm", "1242.status.0.0").addParam("tag", folder).addParam("status", hitCount).addParam("label", totalCount).addParam("entry", source).build();
    }

    public static StatEvent.Builder newStatusBuilder() {
        StatEvent.Builder builder = new StatEvent.Builder();
        // Builders from here set module and action names, not numeric codes.
        builder.type = "status";
        return builder;
    }

    public static void reportExposure() {
        StatEvent.Builder builder = newStatusBuilder();
        builder.module = "exposure";
        // The exposure event sets no action.
        builder.build();
        StatReceiver.commit();
    }

    public static void reportConfirm(String result) {
        StatEvent.Builder builder = newStatusBuilder();
        builder.module = "wsa";
        builder.action = "confirm";
        builder.addParam("confirm", result).build();
        StatReceiver.commit();
    }

    public static void reportFreshPage(int pageCount) {
        StatEvent.Builder builder = newStatusBuilder();
        builder.module = "wsa";
        builder.action = "fresh";
        // pageCount is sent as its decimal string in p.
        builder.addParam("p", String.valueOf(pageCount)).build();
        StatReceiver.commit();
    }

    public static void reportShareClick(String sharePosition) {
        StatEvent.Builder builder = newStatusBuilder();
        builder.module = "share";
        builder.action = "click";
        builder.addParam("pos", sharePosition).build();
        StatReceiver.commit();
    }

    public static void reportPhotoLoad(String duration) {
        StatEvent.Builder builder = newStatusBuilder();
        builder.module = "view";
        builder.action = "load-p";
        // The photo and video load reports differ only in action, load-p or load-v.
        builder.addParam("p", duration).build();
        StatReceiver.commit();
    }

    public static void reportVideoLoad(String duration) {
        StatEvent.Builder builder = newStatusBuilder();
        builder.module = "view";
        builder.action = "load-v";
        builder.addParam("p", duration).build();
        StatReceiver.commit();
    }

    public static void reportViewStart() {
        StatEvent.Builder builder = newStatusBuilder();
        builder.module = "view";
        builder.action = "start";
        builder.build();
        StatReceiver.commit();
    }

    public static void reportViewEnd(String viewTime, String showCount, String clickCount) {
        StatEvent.Builder builder = newStatusBuilder();
        builder.module = "view";
        builder.action = "end";
        // viewTime goes to dtime, showCount to like and clickCount to c-like.
        builder.addParam("dtime", viewTime).addParam("like", showCount).addParam("c-like", clickCount).build();
        StatReceiver.commit();
    }
}
