// Stand-in for UC's base-core request SDK (not available): the configuration the app fills in;
// no request engine is present to read it.
package com.uc.base.core.config;

import com.uc.base.core.crypto.cipher.CipherProvider;

public abstract class BaseConfig {
    public static int mode;
    private CipherProvider cipherProvider;

    public void setCipherProvider(CipherProvider provider) {
        this.cipherProvider = provider;
    }

    public CipherProvider getCipherProvider() {
        return cipherProvider;
    }

    public abstract String getLanguage();

    public abstract String getLocale();

    public abstract RequestFactory createRequestFactory();
}
