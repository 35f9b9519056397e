/*
 * Background thread that takes tasks off the shared queue, skips cancelled ones and hands the rest
 * to the consumer, pausing briefly between tasks.
 */
package com.dravavel.shareit.api.download;

import android.os.Process;
import android.os.SystemClock;

import java.util.concurrent.BlockingQueue;

public final class TaskWorker extends Thread {

    /**
     * Volatile so that a quit set from another thread is seen by the loop; an interrupt wakes a
     * blocked take so the flag gets checked.
     */
    volatile boolean quit;
    private TaskConsumer consumer;
    private final BlockingQueue<PriorityTask> queue;

    public TaskWorker(BlockingQueue<PriorityTask> queue, TaskConsumer consumer) {
        this.consumer = consumer;
        this.queue = queue;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (!quit) {
            PriorityTask task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                // An interrupt without quit just goes back to waiting.
                if (quit) {
                    return;
                }
                continue;
            }

            // Exceptions from the consumer are swallowed so that one bad task cannot end the
            // thread.
            try {
                if (!task.isCancelled()) {
                    consumer.consume(task);
                }
            } catch (Exception ignore) {
            }
            SystemClock.sleep(10);
        }
    }
}
