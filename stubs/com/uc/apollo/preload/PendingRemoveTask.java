// Stand-in for the Apollo SDK's queued preload call (SDK not available): replays the
// PreloadDispatcher call once a service is set.
package com.uc.apollo.preload;

final class PendingRemoveTask implements Runnable {
    private final String uniqueKey;

    PendingRemoveTask(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    @Override
    public void run() {
        PreloadDispatcher.remove(uniqueKey);
    }
}
