// Stand-in for UC's debug-build assertion hook (not available): a release build checks nothing.
package com.uc.common.util.debug;

public final class DebugChecker {
    private DebugChecker() {
    }

    public static void check() {
    }
}
