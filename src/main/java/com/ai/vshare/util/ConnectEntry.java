package com.ai.vshare.util;

/**
 * Where the current connection was started from, for the statistics logs (e.g. "scan").
 */
public final class ConnectEntry {
    public static String source = "";

    private ConnectEntry() {
    }
}
