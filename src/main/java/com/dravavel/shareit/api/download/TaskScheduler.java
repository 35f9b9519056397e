/*
 * Queues priority tasks and hands them to a fixed set of worker threads, one here, that pass each
 * task to the consumer. Submitted tasks go into both a tracking list and a blocking priority
 * queue, and removal takes them out of both. A task a worker has already taken is not affected by
 * remove; only its own cancel flag stops it.
 */
package com.dravavel.shareit.api.download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

public final class TaskScheduler {

    /**
     * A single worker, so tasks run one after another, never in parallel.
     */
    private static final int WORKER_SIZE = 1;
    private List<PriorityTask> allTasks = new ArrayList<>();
    private TaskWorker[] workers = new TaskWorker[WORKER_SIZE];
    /**
     * Ordered by compareTo; DownloadTask always returns 0, so equal tasks come out in no set
     * order.
     */
    private PriorityBlockingQueue<PriorityTask> queue = new PriorityBlockingQueue<>();
    private TaskConsumer consumer;

    private TaskScheduler(TaskConsumer consumer) {
        this.consumer = consumer;
    }

    public static TaskScheduler start(TaskConsumer consumer) {
        TaskScheduler scheduler = new TaskScheduler(consumer);
        // stop any running workers before starting new ones
        for (int i = 0; i < scheduler.workers.length; i++) {
            if (scheduler.workers[i] != null) {
                scheduler.workers[i].quit = true;
                scheduler.workers[i].interrupt();
            }
        }
        for (int i = 0; i < scheduler.workers.length; i++) {
            TaskWorker worker = new TaskWorker(scheduler.queue, scheduler.consumer);
            scheduler.workers[i] = worker;
            worker.start();
        }
        return scheduler;
    }

    @SuppressWarnings({"unchecked", "UnusedReturnValue"})
    public final <T> PriorityTask submit(PriorityTask task) {
        // allTasks is guarded by its own lock, while the queue is thread-safe by itself.
        synchronized (allTasks) {
            allTasks.add(task);
        }
        queue.add(task);
        return task;
    }

    @SuppressWarnings("UnusedDeclaration")
    public final <T> void remove(PriorityTask task) {
        synchronized (allTasks) {
            allTasks.remove(task);
        }
        queue.remove(task);
    }

}
