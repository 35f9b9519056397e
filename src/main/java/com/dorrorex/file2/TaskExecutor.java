/*
 * Singleton TaskRunner that hands each posted task to the taskRunner set in GlobalConfig, or to a
 * built-in pool when none is set. The choice is made on each post, so a runner merged later takes
 * over for the tasks that follow.
 */
package com.dorrorex.file2;

import android.os.Handler;
import android.os.Looper;

import com.dorrorex.listener.TaskRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor implements TaskRunner {

    private static final TaskExecutor instance = new TaskExecutor();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    @Override
    public final void post(Runnable task) {
        // GlobalConfig must already hold a config, because it is dereferenced here.
        TaskRunner runner = GlobalConfig.getConfig().taskRunner;

        if (runner == null) {
            runner = ExecutorHolder.instance.delegate;
        }

        runner.post(task);
    }

    static final class ExecutorHolder {

        private static final ExecutorHolder instance = new ExecutorHolder();
        TaskRunner delegate = new DefaultExecutor();

        private ExecutorHolder() {

        }
    }

    /**
     * Default runner backed by a fixed pool of 10 threads, created when the class loads. At most
     * 10 tasks run at once, and further ones wait in the pool's queue.
     */
    static final class DefaultExecutor implements TaskRunner {

        private static final ExecutorService executor;
        private static final Handler mainHandler;

        private static ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger threadCounter = new AtomicInteger(0);

            @Override
            public final Thread newThread(Runnable r) {
                // Threads are numbered from 0 in creation order and run at minimum priority.
                Thread thread = new Thread(r, "FileManager Thread #" + threadCounter.getAndIncrement());
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        };

        static {
            executor = Executors.newFixedThreadPool(10, threadFactory);
            mainHandler = new Handler(Looper.getMainLooper());
        }

        private DefaultExecutor() {
        }

        @Override
        public final void post(Runnable task) {
            executor.execute(task);
        }
    }
}
