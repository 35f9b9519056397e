// Stand-in for the Apollo SDK's statistics listener glue (SDK not available): native upload
// requests go to the app's StatisticUploadListener.
package com.uc.apollo.preload;

import com.UCMobile.Apollo.MediaPreload;

import java.util.HashMap;

final class StatisticUploadListenerWrapper implements MediaPreload.IStatisticUploadListener {
    private final StatisticUploadListener listener;

    StatisticUploadListenerWrapper(StatisticUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onUpload(HashMap<String, String> data) {
        return listener != null && listener.onUpload(data);
    }
}
