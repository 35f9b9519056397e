/*
 * Static helpers for running work off and on the main thread. execute sends tasks to a fixed pool
 * of 10 low-priority threads. postToMain and postToMainDelayed use a Handler on the main Looper.
 * postToWork and postToWorkDelayed use one background HandlerThread named "Work", so work posted
 * there runs one task at a time, in order. Both handlers are created on first use with
 * double-checked locking on the class, and their volatile fields make the published Handler
 * visible to other threads.
 */
package com.dorrorex.thumb;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {

    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(0);
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ExecutorProvider Thread #" + counter.getAndIncrement());
            // Priority 1 is Thread.MIN_PRIORITY, so pool threads yield to the UI thread.
            thread.setPriority(1);
            return thread;
        }
    };

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();


    /**
     * Core and max size are both cpuCount - 2 clamped to 1..3: 8 cores gives 3, and 2 cores gives
     * 1. The PriorityDeque queue hands out the newest queued task first.
     */
    private static ExecutorService cachedExecutor = new ThreadPoolExecutor(
            Math.min(Math.max(1, cpuCount - 2), 3),
            Math.min(Math.max(1, cpuCount - 2), 3),
            0L,
            TimeUnit.MILLISECONDS,
            new PriorityDeque<Runnable>(),
                threadFactory);
    private static final ExecutorService fixedExecutor = Executors.newFixedThreadPool(10, threadFactory);

    public static void execute(Runnable command) {
        fixedExecutor.execute(command);
    }



    private volatile static Handler mainHandler;
    private volatile static Handler workHandler;
    public static void postToMain(Runnable runnable) {
        ensureMainHandler();
        mainHandler.post(runnable);
    }

    /**
     * Must run only after a post method has created mainHandler, since this method does not create
     * it.
     */
    public static void removeFromMain(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public static void postToMainDelayed(Runnable runnable, long delay) {
        ensureMainHandler();
        mainHandler.postDelayed(runnable, delay);
    }

    private static void ensureMainHandler() {
        if (mainHandler == null) {
            synchronized (ThreadPools.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
    }

    private static Handler getWorkHandler() {
        if (workHandler == null) {
            synchronized (ThreadPools.class) {
                if (workHandler == null) {
                    HandlerThread t = new HandlerThread("Work");
                    t.start();
                    workHandler = new Handler(t.getLooper());
                }
            }
        }
        return workHandler;
    }


    public static void postToWork(Runnable runnable) {
        getWorkHandler().post(runnable);
    }

    public static void postToWorkDelayed(Runnable runnable, long delay) {
        getWorkHandler().postDelayed(runnable, delay);
    }

}
