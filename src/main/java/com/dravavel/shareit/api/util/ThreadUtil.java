/*
 * Runs tasks on a shared cached thread pool or, after a fixed delay, on a single-thread scheduler.
 * A rejected submission is ignored, so the task is dropped without notice.
 */
package com.dravavel.shareit.api.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Delayed execution task execution auxiliary tool class
 */
public final class ThreadUtil {

    /**
     * A cached pool creates threads on demand and reuses idle ones, with no upper limit on their
     * number.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * One thread runs all delayed tasks, so a long task holds back the ones scheduled after it.
     */
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public static void execute(Runnable task) {
        try {
            executor.submit(task);
        } catch (RejectedExecutionException ignored) {
            // task rejected
        }
    }

    public static void executeDelayed(Runnable task, TimeUnit timeUnit) {
        try {
            // The delay is always 1500 units of the given TimeUnit. MILLISECONDS gives 1.5
            // seconds, while SECONDS gives 25 minutes.
            scheduler.schedule(task, 1500, timeUnit);
        } catch (RejectedExecutionException ignored) {
            // task rejected
        }
    }

}
