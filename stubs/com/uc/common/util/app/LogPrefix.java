// Stand-in for UC's common LogPrefix (not available): the prefix of a log line, naming the
// thread.
package com.uc.common.util.app;

public final class LogPrefix {
    private LogPrefix() {
    }

    public static String get() {
        return "[" + Thread.currentThread().getName() + "]";
    }
}
