// Stand-in for the Apollo SDK's binder-side preload listener (SDK not available): service calls
// go to the app's PreloadListener.
package com.uc.apollo.preload;

final class RemotePreloadListenerBridge extends RemotePreloadListener.RemotePreloadListenerStub {
    private final PreloadListener listener;

    RemotePreloadListenerBridge(PreloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInfo(String uniqueKey, int infoId, int extra) {
        if (listener != null) {
            listener.onInfo(uniqueKey, infoId, extra);
        }
    }
}
