/*
 * Declares the per-request Glide options this image layer reads, with their defaults, plus the
 * Wi-Fi-only check used by HttpUrlFetcher before it touches the network.
 */
package com.uc.base.image.core;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.uc.base.image.listener.StatsListener;
import com.uc.common.util.net.NetworkUtil;

import java.util.Map;

public final class ImageKeys {

    public static final Option<Boolean> USE_JAVA_MEMORY;
    public static final Option<Map<String, Object>> EXTRAS;
    public static final Option<Boolean> CLOSE_DEFAULT_SCALE;
    public static final Option<StatsListener> NET_FETCHER_STAT;
    public static final Option<String> CUSTOMIZE_CACHE_URL;
    public static final Option<Boolean> RETRIEVE_WIFI_ONLY;
    public static final Option<Boolean> ENABLE_FAILED_DETAIL;
    public static final Option<Map<String, String>> REQUEST_HEADERS;

    public static boolean isWifiOnlyBlocked(Options options) {
        // True only when options exist, RETRIEVE_WIFI_ONLY is true and the device is not on Wi-Fi;
        // an unset option yields its FALSE default, so requests without it are not blocked.
        return options != null && options.get(RETRIEVE_WIFI_ONLY).booleanValue() && !NetworkUtil.isWifi();
    }

    public static Exception createWifiOnlyException() {
        return new Exception("error_wifi_only");
    }

    static {
        USE_JAVA_MEMORY = Option.memory("key_default_use_java_memory", Boolean.FALSE);
        EXTRAS = Option.memory("key_extras", null);
        CLOSE_DEFAULT_SCALE = Option.memory("key_close_default_scale", Boolean.FALSE);
        NET_FETCHER_STAT = Option.memory("key_net_fetcher_stat", null);
        // A null default means unset: HttpModelLoader then keys by the model URL, and
        // HttpUrlFetcher skips the stats callback when no listener is present.
        CUSTOMIZE_CACHE_URL = Option.memory("key_customize_cache_url", null);
        RETRIEVE_WIFI_ONLY = Option.memory("key_retrieve_wifi_only", Boolean.FALSE);
        ENABLE_FAILED_DETAIL = Option.memory("key_enable_failed_detail", false);
        REQUEST_HEADERS = Option.memory("key_request_headers", null);
    }
}
