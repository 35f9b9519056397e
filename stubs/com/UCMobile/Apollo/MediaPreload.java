// Stand-in for the Apollo SDK's native video preloader (SDK and its .so not available): preload
// by native library is not supported, so PreLoader leaves every call; options are only kept.
package com.UCMobile.Apollo;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class MediaPreload {
    private static final Map<String, String> options = new HashMap<>();

    private MediaPreload() {
    }

    public static boolean supportPreloadBySo(Context context) {
        return false;
    }

    public static void Add(String uniqueKey, String url, Map<String, String> optionMap, IPreloadListener listener) {
    }

    public static void Remove(String uniqueKey) {
    }

    public static synchronized void SetOption(String key, String value) {
        options.put(key, value);
    }

    public static synchronized String GetOption(String key) {
        String value = options.get(key);
        return value != null ? value : "";
    }

    public static void SetPriority(String uniqueKey, int priority) {
    }

    public static void SetStatisticUploadListener(IStatisticUploadListener listener) {
    }

    public interface IPreloadListener {
        void onInfo(String uniqueKey, int infoId, int extra);
    }

    public interface IStatisticUploadListener {
        boolean onUpload(HashMap<String, String> data);
    }
}
