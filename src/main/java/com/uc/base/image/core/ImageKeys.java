package com.uc.base.image.core;

import com.d.a.c.i;
import com.d.a.c.j;
import com.uc.base.image.listener.StatsListener;
import com.uc.common.util.net.NetworkUtil;

import java.util.Map;

/**
 * Option keys read by the loaders. The string names identify each option, so they must stay
 * distinct.
 */
public final class ImageKeys {

    public static final i<Boolean> USE_JAVA_MEMORY;
    public static final i<Map<String, Object>> EXTRAS;
    public static final i<Boolean> CLOSE_DEFAULT_SCALE;
    public static final i<StatsListener> NET_FETCHER_STAT;
    public static final i<String> CUSTOMIZE_CACHE_URL;
    public static final i<Boolean> RETRIEVE_WIFI_ONLY;
    public static final i<Boolean> ENABLE_FAILED_DETAIL;
    public static final i<Map<String, String>> REQUEST_HEADERS;

    public static boolean isWifiOnlyBlocked(j options) {
        // False when options are null or wifi-only is off, which is the default.
        return options != null && options.a(RETRIEVE_WIFI_ONLY).booleanValue() && !NetworkUtil.isWifi();
    }

    public static Exception createWifiOnlyException() {
        return new Exception("error_wifi_only");
    }

    static {
        // Keys with a null default stay absent unless callers set them.
        USE_JAVA_MEMORY = i.a("key_default_use_java_memory", Boolean.FALSE);
        EXTRAS = i.a("key_extras", null);
        CLOSE_DEFAULT_SCALE = i.a("key_close_default_scale", Boolean.FALSE);
        NET_FETCHER_STAT = i.a("key_net_fetcher_stat", null);
        CUSTOMIZE_CACHE_URL = i.a("key_customize_cache_url", null);
        RETRIEVE_WIFI_ONLY = i.a("key_retrieve_wifi_only", Boolean.FALSE);
        ENABLE_FAILED_DETAIL = i.a("key_enable_failed_detail", false);
        REQUEST_HEADERS = i.a("key_request_headers", null);
    }
}
