package com.uc.a.a.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.uc.base.util.device.DeviceInfo;
import com.uc.base.util.handler.NamedHandler;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HandlerDispatcher {
    static NamedHandler mainHandler;
    static NamedHandler watchdogHandler;
    static HashMap<Object, PendingTask> pendingTasks = new HashMap<>();
    static boolean crashOnError = false;
    /**
     * At least 5 threads. For example, 4 cores give 6 threads and 2 cores give 5.
     */
    private static final int poolSize = Math.max(DeviceInfo.getCpuCoreCount() + 2, 5);
    private static ExecutorService threadPool = Executors.newFixedThreadPool(poolSize);
    private static HandlerThread backgroundThread;
    private static NamedHandler backgroundHandler;
    private static HandlerThread normalThread;
    private static NamedHandler normalHandler;
    private static HandlerThread workThread;
    private static NamedHandler workHandler;

    /**
     * threadType 0 is background, 1 is work, 2 is main and 3 is normal. Any other value goes to
     * main. A null task is dropped.
     */
    private static void postToThreadDelayed(int threadType, Runnable r, long delayMillis) {
        if (r == null) {
            // Invalid message for running on thread
            return;
        }

        // mainHandler must exist before the switch, because the wrappers and the default case use
        // it.
        if (mainHandler == null) {
            startMainHandler();
        }

        Handler threadHandler = null;
        switch (threadType) {
            case 1: {
                // Threads are created lazily on first use. The start methods check again under the
                // class lock, so two racing callers create only one thread.
                if (workHandler == null) {
                    startWorkThread();
                }
                threadHandler = workHandler;
                break;
            }

            case 0: {
                if (backgroundHandler == null) {
                    startBackgroundThread();
                }
                threadHandler = backgroundHandler;
                break;
            }

            case 2: {
                threadHandler = mainHandler;
                break;
            }

            case 3: {
                if (normalHandler == null) {
                    startNormalThread();
                }
                threadHandler = normalHandler;
                break;
            }

            default:
                threadHandler = mainHandler;
                break;
        }

        if (threadHandler == null) {
            return;
        }
        // 获取当前线程执行的looper
        Looper myLooper = Looper.myLooper();
        // Threads without a looper fall back to the main looper. The wrappers always get a looper
        // to return results on.
        if(myLooper == null) { // 当前线程无法获取到looper时，主线程执行
            myLooper = mainHandler.getLooper();
        }
        Runnable newr = new HandlerDispatcher$1(r, myLooper);
        Runnable newrFinal = new HandlerDispatcher$2(myLooper, threadHandler, newr);

        // Keyed by the caller's task. Posting the same task again replaces its entry, and the
        // wrapper removes it when the task starts.
        synchronized (HandlerDispatcher.pendingTasks) {
            HandlerDispatcher.pendingTasks.put(r, new PendingTask(newrFinal, threadType));
        }

        // postToThread passes a delay of 0.
        threadHandler.postDelayed(newrFinal, delayMillis);
    }

    public static void postToThread(int type, Runnable task) {
        postToThreadDelayed(type, task, 0);
    }

    public static void postToMainDelayed(Runnable task, long delayMillis) {
        postToThreadDelayed(2, task, delayMillis);
    }

    /**
     * Creating the handler waits for the thread's looper, so start() must come first.
     */
    private static synchronized void startBackgroundThread() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("BackgroundHandler", Process.THREAD_PRIORITY_BACKGROUND);
            backgroundThread.start();
            backgroundHandler = new NamedHandler("BackgroundHandler", backgroundThread.getLooper());
        }
    }

    private static synchronized void startWorkThread() {
        if (workThread == null) {
            workThread = new HandlerThread("WorkHandler", 5);
            workThread.start();
            workHandler = new NamedHandler("WorkHandler", workThread.getLooper());
        }
    }

    private static synchronized void startNormalThread() {
        if (normalThread == null) {
            normalThread = new HandlerThread("sNormalHandler", Process.THREAD_PRIORITY_DEFAULT);
            normalThread.start();
            normalHandler = new NamedHandler("sNormalHandler", normalThread.getLooper());
        }
    }

    private static synchronized void startMainHandler() {
        if (mainHandler == null) {
            mainHandler = new NamedHandler("BackgroundHandler.MainThreadHandler + 38", Looper.getMainLooper());
        }
    }

    /**
     * True only on the thread that owns the main looper.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }


    /**
     * priority holds the thread type passed to postToThreadDelayed.
     */
    static final class PendingTask {
        private Runnable task;
        private Integer priority;

        public PendingTask(Runnable task, Integer priority) {
            this.task = task;
            this.priority = priority;
        }
    }
}
