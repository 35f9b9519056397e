/*
 * Adapts a Binder statistics listener to MediaPreload's listener type and returns the remote
 * answer.
 */
package com.uc.apollo.preload;

import android.os.RemoteException;

import com.UCMobile.Apollo.MediaPreload;

import java.util.HashMap;

final class StatisticUploadListenerAdapter implements MediaPreload.IStatisticUploadListener {

    final RemoteStatisticUploadListener listener;

    StatisticUploadListenerAdapter(RemoteStatisticUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onUpload(HashMap<String, String> data) {
        // MediaPreload gets false when the remote call throws RemoteException, including when the
        // remote process has died.
        boolean result = false;
        try {
            result = listener.onUpload(data);
        } catch (RemoteException e) {
        }
        return result;
    }
}
