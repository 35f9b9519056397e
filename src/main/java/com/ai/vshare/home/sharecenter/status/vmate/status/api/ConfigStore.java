package com.ai.vshare.home.sharecenter.status.vmate.status.api;

/**
 * Settings of the status module. StatusFragment switches the page flag with the tab's
 * visibility; the friends row and the feed read it.
 */
public final class ConfigStore {

    public static final class Config2 {
        /** True while the status page is shown. */
        public static boolean enabled;
    }
}
