// Stand-in for the Apollo SDK's preload listener glue (SDK not available): native preload
// events go to the app's PreloadListener.
package com.uc.apollo.preload;

import com.UCMobile.Apollo.MediaPreload;

final class PreloadListenerWrapper implements MediaPreload.IPreloadListener {
    private final PreloadListener listener;

    PreloadListenerWrapper(PreloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInfo(String uniqueKey, int infoId, int extra) {
        if (listener != null) {
            listener.onInfo(uniqueKey, infoId, extra);
        }
    }
}
