// Stand-in for UC's base-core request SDK (not available): the configuration the app fills in;
// makes the requests of one type.
package com.uc.base.core.config;

import com.uc.base.core.request.Request;

public interface RequestFactory {
    Request create(String key);

    int getType();
}
