package com.dorrorex.config;

import com.dorrorex.util.AppContext;

/**
 * Transfer settings shared by the file openers: the authority of the app's FileProvider, the one
 * that the manifest declares as the package name plus ".vshare_provider".
 */
public final class TransferConfig {
    private static final TransferConfig INSTANCE = new TransferConfig();

    public static TransferConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Null while AppContext.appContext is not set yet.
     */
    public String getFileProviderAuthority() {
        if (AppContext.appContext == null) {
            return null;
        }
        return AppContext.appContext.getPackageName() + ".vshare_provider";
    }
}
