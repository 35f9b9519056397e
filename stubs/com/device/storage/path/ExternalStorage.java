// Stand-in for the ExternalStorage path helper (not available): the primary external storage
// directory.
package com.device.storage.path;

import android.content.Context;
import android.os.Environment;

public final class ExternalStorage {
    private ExternalStorage() {
    }

    public static String getStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
