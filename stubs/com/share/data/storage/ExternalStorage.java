package com.share.data.storage;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the share-data library (outside code that can't be had): the share time is the
 * time this app was first installed, in milliseconds as text; "" when it can't be read.
 */
public class ExternalStorage {

    public static String getShareTime(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
