/*
 * Picks the logger for the package: the one set in GlobalConfig when present, otherwise a built-in
 * SilentLogger.
 */
package com.dorrorex.file2;

import com.dorrorex.listener.Tag;

public final class LogHolder {

    public static final class LogInstance {

        private static final LogInstance instance = new LogInstance();
        private Tag delegate = new SilentLogger();

        private LogInstance() {
        }

        public static LogInstance getInstance() {
            return instance;
        }

        public static Tag resolveDelegate(LogInstance nInstance) {
            // Read on each call, so a logger merged later takes effect; GlobalConfig must already
            // hold a config.
            Tag logger = GlobalConfig.getConfig().logger;
            if (logger == null) {
                logger = nInstance.delegate;
            }
            return logger;
        }
    }

    static final class SilentLogger implements Tag {
        private SilentLogger() {
        }
    }
}
