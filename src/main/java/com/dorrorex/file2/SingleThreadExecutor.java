package com.dorrorex.file2;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Using a dedicated thread for {@link Executor}.
 */
public final class SingleThreadExecutor implements Executor {
    private ExecutorService executor;

    /**
     * Construction with a name.
     *
     * @param name name passed to the thread factory
     */
    public SingleThreadExecutor(String name) {
        // Commands run one at a time, in submission order, on a single worker thread.
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(name));
    }

    @Override
    public final void execute(Runnable command) {
        executor.execute(command);
    }

    /**
     * Creates low priority threads.
     */
    static final class NamedThreadFactory implements ThreadFactory {
        private String threadName;

        NamedThreadFactory(String name) {
            this.threadName = name;
            // A null name falls back to a default.
            if (threadName == null) {
                threadName = "WorkingThread";
            }
        }

        @Override
        public final Thread newThread(Runnable r) {
            // Every worker thread gets the configured name and runs at minimum priority, below the
            // default priority of threads such as the UI thread.
            Thread th = new Thread(r, threadName);
            th.setPriority(Thread.MIN_PRIORITY);
            return th;
        }
    }
}
