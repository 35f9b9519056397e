// Stand-in for the Apollo SDK's queued preload call (SDK not available): replays the
// PreloadDispatcher call once a service is set.
package com.uc.apollo.preload;

final class PendingSetOptionTask implements Runnable {
    private final String key;
    private final String value;

    PendingSetOptionTask(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        PreloadDispatcher.setOption(key, value);
    }
}
