/*
 * Holds the app's shared thread pools as static singletons created when the class loads. The
 * general pool and the fixed pool name their threads with one shared counter. The two image pools
 * use their own factories and a LIFO deque, so the newest queued task runs first. All threads run
 * at minimum priority.
 */
package com.ai.vshare.executor;

import com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ExecutorProvider {
    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Because TASK_QUEUE is unbounded, ThreadPoolExecutor starts threads beyond this core size
     * only when the queue refuses a task, which it does not, so MAX_POOL_SIZE is not reached.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final LinkedBlockingQueue<Runnable> TASK_QUEUE = new LinkedBlockingQueue<>();
    private static ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(0);

        @Override
        public final Thread newThread(Runnable runnable) {
            // Numbering starts at 0, and the counter is shared by every pool that uses this
            // factory, so the numbers run on across those pools.
            Thread thread = new Thread(runnable, "ExecutorProvider Thread #" + counter.getAndIncrement());
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    };
    private static ExecutorService EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1L, TimeUnit.SECONDS, TASK_QUEUE, THREAD_FACTORY);
    private static ExecutorService FIXED_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), THREAD_FACTORY);
    private static ExecutorService IMAGE_LOADER_EXECUTOR;
    private static ExecutorService IMAGE_CACHE_EXECUTOR;

    /**
     * Makes non-daemon threads at minimum priority in the creating thread's group, named by the
     * prefix plus a number that starts at 1.
     */
    static final class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final int priority = Thread.MIN_PRIORITY;
        private final ThreadGroup threadGroup;
        private final String namePrefix;

        NamedThreadFactory(String name_) {
            threadGroup = Thread.currentThread().getThreadGroup();
            namePrefix = name_;
        }

        @Override
        public final Thread newThread(Runnable runnable) {
            Thread thread = new Thread(threadGroup, runnable, namePrefix + threadNumber.getAndIncrement(), 0L);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            thread.setPriority(priority);
            return thread;
        }
    }

    static {
        // The loader pool holds CPU_COUNT minus 2 threads, at least 1 and at most 3: 8 CPUs give
        // 3, 4 give 2, 2 give 1.
        IMAGE_LOADER_EXECUTOR = new ThreadPoolExecutor(Math.min(Math.max(1, CPU_COUNT - 2), 3), Math.min(Math.max(1, CPU_COUNT - 2), 3), 0L, TimeUnit.MILLISECONDS, new LIFOLinkedBlockingDeque<Runnable>(), new NamedThreadFactory("ImageLoader#"));
        // The cache pool has one thread per CPU.
        IMAGE_CACHE_EXECUTOR = new ThreadPoolExecutor(CPU_COUNT, CPU_COUNT, 0L, TimeUnit.MILLISECONDS, new LIFOLinkedBlockingDeque<Runnable>(), new NamedThreadFactory("ImageLoaderCache#"));
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static ExecutorService getImageLoaderExecutor() {
        return IMAGE_LOADER_EXECUTOR;
    }

    public static ExecutorService getImageCacheExecutor() {
        return IMAGE_CACHE_EXECUTOR;
    }
}
