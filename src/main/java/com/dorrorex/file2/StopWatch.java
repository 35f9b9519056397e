/*
 * Measures elapsed wall-clock milliseconds between start() and one call to stop().
 */
package com.dorrorex.file2;

public final class StopWatch {
    public long startTime = 0;

    public final long stop(String errorMsg) {
        // A startTime of 0 marks an unstarted watch. stop resets it to 0, so a second stop without
        // a new start throws.
        if (startTime == 0) {
            throw new IllegalArgumentException("please call start at first");
        } else {
            long duration = System.currentTimeMillis() - startTime;

            new StringBuilder().append(errorMsg).append(" cost:").append(duration);
            LogHolder.LogInstance.resolveDelegate(LogHolder.LogInstance.getInstance());

            startTime = 0;
            return duration;
        }
    }

    public static StopWatch start() {
        StopWatch stopWatch = new StopWatch();
        stopWatch.startTime = System.currentTimeMillis();
        return stopWatch;
    }
}
