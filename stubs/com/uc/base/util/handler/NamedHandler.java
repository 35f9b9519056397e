// Stand-in for UC's base NamedHandler (not available): a Handler on a given looper that carries
// a name.
package com.uc.base.util.handler;

import android.os.Handler;
import android.os.Looper;

public class NamedHandler extends Handler {
    private final String name;

    public NamedHandler(String name, Looper looper) {
        super(looper);
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
