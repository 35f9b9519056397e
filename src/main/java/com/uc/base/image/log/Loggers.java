/*
 * Hands out two shared, method-less logger instances. The field names cross the types: tracer
 * holds the LogSink and sink holds the LogTracer, so getSink returns the LogTracer.
 */
package com.uc.base.image.log;

public final class Loggers {

    private static LogSink tracer = new LogSink() {
    };

    private static LogTracer sink = new LogTracer() {
    };

    public static LogTracer getSink() {
        return sink;
    }

    public static LogSink getTracer() {
        return tracer;
    }

    public static LogSink getStatsLogger() {
        return tracer;
    }

    public static LogTracer getNetworkMonitor() {
        return sink;
    }

}
