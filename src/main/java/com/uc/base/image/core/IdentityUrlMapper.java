/*
 * Returns each URL string unchanged, null included, as its processed form.
 */
package com.uc.base.image.core;

import com.uc.base.image.listener.UrlProcessor;

public final class IdentityUrlMapper implements UrlProcessor {
    @Override
    public final String process(String str) {
        return str;
    }
}
