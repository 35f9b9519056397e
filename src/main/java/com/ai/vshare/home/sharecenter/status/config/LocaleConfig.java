/*
 * Configuration reporting a fixed en-us language and the locale given at construction, using
 * CipherFactory for its cipher and building each Request from the caller's key with the default
 * source.
 */
package com.ai.vshare.home.sharecenter.status.config;

import com.uc.base.core.common.Constants;
import com.uc.base.core.config.BaseConfig;
import com.uc.base.core.config.RequestFactory;
import com.uc.base.core.request.Request;

public final class LocaleConfig extends BaseConfig {
    private String locale;

    public LocaleConfig(String locale) {
        this.locale = locale;
        setCipherProvider(new CipherFactory());
        // mode is static, so each construction sets it for every BaseConfig.
        BaseConfig.mode = 4;
    }

    @Override
    public final String getLanguage() {
        return "en-us";
    }

    @Override
    public final String getLocale() {
        return this.locale;
    }

    @Override
    public final RequestFactory createRequestFactory() {
        return new RequestFactory() {
            @Override
            public final Request create(String key) {
                return Request.create(Constants.Defaults.SOURCE, key, (byte) 4, (byte) -1);
            }

            @Override
            public final int getType() {
                return 1;
            }
        };
    }
}
