// Stand-in for the Apollo SDK's remote media player service interface (SDK and its service not
// available; nothing in the app binds one).
package com.uc.apollo.media.service;

import android.os.RemoteException;

import com.uc.apollo.preload.RemotePreloadListener;
import com.uc.apollo.preload.RemoteStatisticUploadListener;

import java.util.Map;

public interface IMediaPlayerService {
    void addPreload(String uniqueKey, String url, Map<String, String> options, RemotePreloadListener listener) throws RemoteException;

    void removePreload(String uniqueKey) throws RemoteException;

    void setPreloadOption(String key, String value) throws RemoteException;

    String getPreloadOption(String key) throws RemoteException;

    void setPreloadPriority(String uniqueKey, int priority) throws RemoteException;

    void setPreloadStatisticUploadListener(RemoteStatisticUploadListener listener) throws RemoteException;
}
