// Stand-in for the Apollo SDK's queued preload call (SDK not available): replays the
// PreloadDispatcher call once a service is set.
package com.uc.apollo.preload;

final class PendingSetPriorityTask implements Runnable {
    private final String uniqueKey;
    private final int priority;

    PendingSetPriorityTask(String uniqueKey, int priority) {
        this.uniqueKey = uniqueKey;
        this.priority = priority;
    }

    @Override
    public void run() {
        PreloadDispatcher.setPriority(uniqueKey, priority);
    }
}
