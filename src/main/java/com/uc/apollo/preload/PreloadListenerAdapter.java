/*
 * Lets MediaPreload deliver onInfo events to a Binder listener, dropping any RemoteException so a
 * failing remote peer does not throw back into MediaPreload's callback.
 */
package com.uc.apollo.preload;

import android.os.RemoteException;

import com.UCMobile.Apollo.MediaPreload;

final class PreloadListenerAdapter implements MediaPreload.IPreloadListener {

    final RemotePreloadListener listener;

    PreloadListenerAdapter(RemotePreloadListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onInfo(String uniqueKey, int infoId, int extra) {
        try {
            listener.onInfo(uniqueKey, infoId, extra);
        } catch (RemoteException e) {
        }
    }
}
