/*
 * Passes the context to ExternalStorage.getStoragePath and returns its result unchanged.
 */
package com.k.storage;

import android.content.Context;

import com.device.storage.path.ExternalStorage;

public class StoragePathHelper {
    public static String getStoragePath(Context context) {
        return ExternalStorage.getStoragePath(context);
    }
}
