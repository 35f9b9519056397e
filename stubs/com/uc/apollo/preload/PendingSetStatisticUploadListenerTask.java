// Stand-in for the Apollo SDK's queued preload call (SDK not available): replays the
// PreloadDispatcher call once a service is set.
package com.uc.apollo.preload;

final class PendingSetStatisticUploadListenerTask implements Runnable {
    private final StatisticUploadListener listener;

    PendingSetStatisticUploadListenerTask(StatisticUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        PreloadDispatcher.setStatisticUploadListener(listener);
    }
}
