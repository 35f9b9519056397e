// Stand-in for UC's base crash-info holder (not available): the provider that the app may set.
package com.uc.base.util.crash;

public final class CrashInfoHolder {
    public static CrashInfoProvider provider;

    private CrashInfoHolder() {
    }
}
