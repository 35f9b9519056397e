/*
 * Wraps each incoming Binder listener in a local adapter so MediaPreload can call it as its own
 * listener type, then registers that adapter with MediaPreload.
 */
package com.uc.apollo.preload;

import com.UCMobile.Apollo.MediaPreload;

import java.util.Map;

public final class PreloadBridge {

    public static void add(String uniqueKey, String url, Map<String, String> options, RemotePreloadListener listener) {
        PreloadListenerAdapter adapter = new PreloadListenerAdapter(listener);
        MediaPreload.Add(uniqueKey, url, options, adapter);
    }

    public static void setStatisticUploadListener(RemoteStatisticUploadListener listener) {
        StatisticUploadListenerAdapter adapter = new StatisticUploadListenerAdapter(listener);
        MediaPreload.SetStatisticUploadListener(adapter);
    }
}
