// Stand-in for UC's base-core request SDK (not available): the configuration the app fills in;
// default values.
package com.uc.base.core.common;

public final class Constants {
    private Constants() {
    }

    public static final class Defaults {
        public static final String SOURCE = "app";

        private Defaults() {
        }
    }
}
