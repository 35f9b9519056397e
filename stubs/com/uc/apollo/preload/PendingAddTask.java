// Stand-in for the Apollo SDK's queued preload call (SDK not available): replays the
// PreloadDispatcher call once a service is set.
package com.uc.apollo.preload;

import java.util.Map;

final class PendingAddTask implements Runnable {
    private final String uniqueKey;
    private final String url;
    private final Map<String, String> optionMap;
    private final PreloadListener listener;

    PendingAddTask(String uniqueKey, String url, Map<String, String> optionMap, PreloadListener listener) {
        this.uniqueKey = uniqueKey;
        this.url = url;
        this.optionMap = optionMap;
        this.listener = listener;
    }

    @Override
    public void run() {
        PreloadDispatcher.add(uniqueKey, url, optionMap, listener);
    }
}
