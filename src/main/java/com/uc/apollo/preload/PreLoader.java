/*
 * Static entry point for media preloading. Each public method returns early when the native
 * support check failed, then routes the call either to PreloadDispatcher (media-player service
 * mode) or straight to MediaPreload with the listener wrapped. Both flags are read once at class
 * load and never reassigned, so a process uses one route for its whole life. Class initialisation
 * also registers a default statistics listener and pushes a stored setting before any caller
 * reaches add.
 */
package com.uc.apollo.preload;

import com.UCMobile.Apollo.MediaPreload;
import com.uc.apollo.Settings;
import com.uc.apollo.annotation.KeepForRuntime;
import com.uc.apollo.media.base.Config;
import com.uc.apollo.util.StringUtil;

import java.util.Map;

public class PreLoader {

    /**
     * Static initialisers run in textual order, so this is set before the static block below calls
     * setStatisticUploadListener and setOption, which both check it.
     */
    private static boolean preloadSupported = MediaPreload.supportPreloadBySo(Config.getContext());

    private static boolean mediaPlayerServiceEnabled;

    static {
        // Must be assigned before the listener registration below; otherwise that call would see
        // the default false and go to MediaPreload even in service mode.
        mediaPlayerServiceEnabled = Config.mediaPlayerServiceEnable();

        setStatisticUploadListener(new StatisticUploadHandler());

        // The stored value is forwarded under the same key only when non-empty; null or "" leaves
        // the option untouched.
        String aps = Settings.getStringValue("apollo_str");
        if (!StringUtil.isEmpty(aps)) {
            setOption("apollo_str", aps);
        }
    }

    @KeepForRuntime
    public static void add(String uniqueKey, String url, Map<String, String> optionMap, PreloadListener listener) {
        if (!preloadSupported) {
            return;
        }

        if (mediaPlayerServiceEnabled) {
            PreloadDispatcher.add(uniqueKey, url, optionMap, listener);
        } else {
            MediaPreload.Add(uniqueKey, url, optionMap, new PreloadListenerWrapper(listener));
        }
    }

    @KeepForRuntime
    public static void remove(String uniqueKey) {
        if (!preloadSupported) {
            return;
        }

        if (mediaPlayerServiceEnabled) {
            PreloadDispatcher.remove(uniqueKey);
        } else {
            MediaPreload.Remove(uniqueKey);
        }
    }

    @KeepForRuntime
    public static void setOption(String key, String value) {
        if (!preloadSupported) {
            return;
        }

        if (mediaPlayerServiceEnabled) {
            PreloadDispatcher.setOption(key, value);
        } else {
            MediaPreload.SetOption(key, value);
        }
    }

    @KeepForRuntime
    public static String getOption(String key) {
        // Returns "" when preload is unsupported.
        if (!preloadSupported) {
            return "";
        }

        if (mediaPlayerServiceEnabled) {
            // In service mode the answer comes from PreloadDispatcher, which also yields "" while
            // no service is bound.
            return PreloadDispatcher.getOption(key);
        } else {
            return MediaPreload.GetOption(key);
        }
    }

    @KeepForRuntime
    public static void setPriority(String uniqueKey, int priority) {
        if (!preloadSupported) {
            return;
        }

        if (mediaPlayerServiceEnabled) {
            PreloadDispatcher.setPriority(uniqueKey, priority);
        } else {
            MediaPreload.SetPriority(uniqueKey, priority);
        }
    }

    @KeepForRuntime
    public static void setStatisticUploadListener(StatisticUploadListener listener) {
        if (!preloadSupported) {
            return;
        }

        if (mediaPlayerServiceEnabled) {
            PreloadDispatcher.setStatisticUploadListener(listener);
        } else {
            MediaPreload.SetStatisticUploadListener(new StatisticUploadListenerWrapper(listener));
        }
    }

}
