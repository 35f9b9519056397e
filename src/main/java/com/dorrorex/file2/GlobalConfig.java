/*
 * Process-wide static holder for the SwofConfig, the application Context and an enabled flag.
 * LogHolder, TaskExecutor and FileUtils.typeOf read getConfig() and dereference it directly, so
 * mergeConfig must run before any of them.
 */
package com.dorrorex.file2;

import android.content.Context;

import com.dorrorex.file.SwofConfig;

public final class GlobalConfig {

    private static Context context;
    private static SwofConfig config;
    private static boolean enabled = true;

    public static boolean mergeConfig(SwofConfig other) {
        // The first call adopts the passed object itself, null included, and returns true. Later
        // calls copy only its non-null fields over the held config, and they return false only
        // when other is null.
        if (config == null) {
            config = other;
            return true;
        }

        if (other != null) {
            if (other.audioExtensions != null) {
                config.audioExtensions = other.audioExtensions;
            }
            if (other.videoExtensions != null) {
                config.videoExtensions = other.videoExtensions;
            }
            if (other.imageExtensions != null) {
                config.imageExtensions = other.imageExtensions;
            }
            if (other.apkExtensions != null) {
                config.apkExtensions = other.apkExtensions;
            }
            if (other.archiveExtensions != null) {
                config.archiveExtensions = other.archiveExtensions;
            }
            if (other.documentExtensions != null) {
                config.documentExtensions = other.documentExtensions;
            }
            if (other.textExtensions != null) {
                config.textExtensions = other.textExtensions;
            }
            if (other.extras != null) {
                config.extras = other.extras;
            }
            if (other.taskRunner != null) {
                config.taskRunner = other.taskRunner;
            }
            if (other.logger != null) {
                config.logger = other.logger;
            }
            return true;
        }

        return false;
    }

    public static SwofConfig getConfig() {
        return config;
    }

    public static void init(Context c) {
        // Keeps the application context rather than the one passed in, so no Activity is held.
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setEnabled(boolean enb) {
        enabled = enb;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
