// Stand-in for the Apollo SDK's binder-side statistics listener (SDK not available): service
// calls go to the app's StatisticUploadListener.
package com.uc.apollo.preload;

import java.util.HashMap;
import java.util.Map;

final class RemoteStatisticUploadListenerBridge extends RemoteStatisticUploadListener.RemoteStatisticUploadListenerStub {
    private final StatisticUploadListener listener;

    RemoteStatisticUploadListenerBridge(StatisticUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onUpload(Map data) {
        return listener != null && listener.onUpload(data == null ? null : new HashMap<String, String>(data));
    }
}
