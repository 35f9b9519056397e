/*
 * Plain holder of transfer totals for bytes, time, errors, retries and count.
 */
package com.dorrorex.bean;

public final class SpeedStats {
    public long totalBytes;
    public long elapsedMs;

    public int errors;

    public int retries;
    public int count;

    public boolean isStalled = false;
}
