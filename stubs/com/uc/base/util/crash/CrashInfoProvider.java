// Stand-in for UC's base crash-info hook (not available): supplies text for a rethrown crash.
package com.uc.base.util.crash;

public interface CrashInfoProvider {
    String getCrashInfo();
}
