// Stand-in for UC's config store (not available): where the application puts its request
// configuration.
package com.uc.base.config.store;

import com.uc.base.core.config.BaseConfig;

public final class ConfigStore {
    public static BaseConfig config;

    private ConfigStore() {
    }
}
