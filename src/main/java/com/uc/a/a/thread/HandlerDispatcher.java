/*
 * Posts Runnables to Android looper threads chosen by a type number: 0 for background, 1 for work,
 * 3 for normal, and 2 or any other value for the main thread. Each looper thread and its
 * NamedHandler is created on first use under the class lock. Each task is wrapped twice.
 * WatchedTask removes the task from pendingTasks, arms an optional 30-second watchdog, runs the
 * task and rethrows any failure on the main thread when crashOnError is set; PreludeTask is the
 * Runnable the handler actually receives. pendingTasks maps each caller's Runnable to its posted
 * wrapper from posting until the task starts.
 */
package com.uc.a.a.thread;

import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.uc.base.util.crash.CrashInfoHolder;
import com.uc.base.util.crash.CrashInfoProvider;
import com.uc.base.util.device.DeviceInfo;
import com.uc.base.util.handler.NamedHandler;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HandlerDispatcher {
    /**
     * Wraps the main looper and is created on the first post of any type, since the looper
     * fallback and the error rethrow use it.
     */
    static NamedHandler mainHandler;
    /**
     * When null, WatchedTask arms no 30-second watchdog.
     */
    static NamedHandler watchdogHandler;
    /**
     * Keyed by the caller's Runnable, so posting the same Runnable again before it runs replaces
     * its earlier entry. Every access synchronizes on the map itself.
     */
    static HashMap<Object, PendingTask> pendingTasks = new HashMap<>();
    /**
     * When false, exceptions thrown by posted tasks are swallowed; when true, they are rethrown on
     * the main thread.
     */
    static boolean crashOnError = false;
    /**
     * CPU cores plus two, but never below five: 2 cores give 5 threads, 8 cores give 10.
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
     * A null task is ignored. Otherwise it picks the handler for the type, wraps the task, records
     * it as pending and posts the wrapper with the delay.
     */
    private static void postToThreadDelayed(int threadType, Runnable task, long delayMillis) {
        if (task == null) {
            // Invalid message for running on thread
            return;
        }

        // This unlocked check can let two threads through, but startMainHandler checks again under
        // the lock, so only one main handler is created.
        if (mainHandler == null) {
            startMainHandler();
        }

        Handler threadHandler = null;
        // Types 0, 1 and 3 start their thread on first use; type 2 and any unknown value fall back
        // to the main handler.
        switch (threadType) {
            case 1: {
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
        if(myLooper == null) { // 当前线程无法获取到looper时，主线程执行
            // A thread without a looper, such as a plain pool thread, records the main looper
            // instead; this looper is where the wrappers post their callback and prelude work.
            myLooper = mainHandler.getLooper();
        }
        Runnable watched = new WatchedTask(task, myLooper);
        Runnable posted = new PreludeTask(myLooper, threadHandler, watched);

        // The entry is stored before posting; otherwise a task with no delay could start and
        // remove its entry first, leaving a stale entry behind.
        synchronized (HandlerDispatcher.pendingTasks) {
            HandlerDispatcher.pendingTasks.put(task, new PendingTask(posted, threadType));
        }

        threadHandler.postDelayed(posted, delayMillis);
    }

    public static void postToThread(int type, Runnable task) {
        postToThreadDelayed(type, task, 0);
    }

    public static void postToMainDelayed(Runnable task, long delayMillis) {
        postToThreadDelayed(2, task, delayMillis);
    }

    /**
     * Synchronized and rechecked so that racing callers start only one thread.
     * HandlerThread.getLooper blocks until the new thread has prepared its looper, so the handler
     * is never built on a null looper.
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
     * Also false on threads that have no looper, because myLooper then returns null.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }


    /**
     * Pending record of the posted wrapper; the field named priority holds the thread type passed
     * at posting.
     */
    static final class PendingTask {
        private Runnable task;
        private Integer priority;

        public PendingTask(Runnable task, Integer priority) {
            this.task = task;
            this.priority = priority;
        }
    }

    /**
     * Runs on the target thread. It removes the task from pendingTasks and runs it between arming
     * and disarming the watchdog, so the watchdog fires only when the task itself takes more than
     * 30 seconds. It then posts the callback, if there is one, to the main thread or to the
     * caller's looper.
     */
    static final class WatchedTask implements Runnable {

        final Runnable task;
        final Runnable callback = null;
        final Looper looper;
        final boolean forceMain = false;

        WatchedTask(Runnable task, Looper looper) {
            this.task = task;
            this.looper = looper;
        }

        @Override
        public void run() {
            Runnable watchdog = null;
            // 任务运行超过 30s 时在主线程抛出异常提示
            if (HandlerDispatcher.watchdogHandler != null) {
                watchdog = new Runnable() {
                    @Override
                    public void run() {
                        HandlerDispatcher.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!Debug.isDebuggerConnected()) {
                                    // Suppressed while a debugger is connected; otherwise the
                                    // exception is thrown on the main thread, with the slow task's
                                    // toString as its cause.
                                    throw new RuntimeException("这里使用了ThreadManager.post函数运行了一个超过30s的任务，请查看这个任务是否是非常耗时的任务，或者存在死循环，或者存在死锁，或者存在一直卡住线程的情况，如果存在上述情况请解决或者使用ThreadManager.execute函数放入线程池执行该任务。", new Throwable(task.toString()));
                                }
                            }
                        });
                    }
                };

            }
            if (HandlerDispatcher.watchdogHandler != null) {
                HandlerDispatcher.watchdogHandler.postDelayed(watchdog, 30000);
            }
            synchronized (HandlerDispatcher.pendingTasks) {
                // Removed before running, so a task that reposts itself gets a fresh entry that
                // this removal cannot erase.
                HandlerDispatcher.pendingTasks.remove(task);
            }

            try {
                task.run();
            } catch (final Throwable error) {
                // The Throwable is wrapped on the main thread with the provider's crash info as
                // its message, or a null message when no provider is set.
                if (HandlerDispatcher.crashOnError) {
                    HandlerDispatcher.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CrashInfoProvider holder = CrashInfoHolder.provider;
                            String crashHash = holder != null ? holder.getCrashInfo() : null;
                            throw new RuntimeException(crashHash, error);
                        }
                    });
                }
            }
            if (HandlerDispatcher.watchdogHandler != null) {
                // Reached after both normal and failed runs, because the catch above takes every
                // Throwable.
                HandlerDispatcher.watchdogHandler.removeCallbacks(watchdog);
            }
            if (callback != null) {
                if (forceMain || (looper == HandlerDispatcher.mainHandler.getLooper())) {
                    HandlerDispatcher.mainHandler.post(callback);
                } else {
                    Handler handler = new Handler(looper);
                    handler.post(callback);
                }
            }
        }
    }

    /**
     * The Runnable the target handler receives. Without a prelude it runs the watched task in
     * place on the target thread. With a prelude, it first runs the prelude on the main thread or
     * on the recorded looper and then posts the watched task back to the target handler.
     */
    static final class PreludeTask implements Runnable {
        final Runnable prelude = null;
        final Handler handler;
        final Runnable task;
        final Looper looper;
        final boolean forceMain = false;

        PreludeTask(Looper looper, Handler handler, Runnable task) {
            this.looper = looper;
            this.handler = handler;
            this.task = task;
        }

        @Override
        public void run() {
            if (prelude != null) {
                // The main handler is reused when the recorded looper is the main one; any other
                // looper gets a new Handler created for it.
                if (forceMain || (looper == HandlerDispatcher.mainHandler.getLooper())) {
                    Runnable callback = new Runnable() {
                        @Override
                        public void run() {
                            prelude.run();
                            handler.post(task);
                        }
                    };
                    HandlerDispatcher.mainHandler.post(callback);
                } else {
                    Runnable callback = new Runnable() {
                        @Override
                        public void run() {
                            prelude.run();
                            handler.post(task);
                        }
                    };
                    Handler looperHandler = new Handler(looper);
                    looperHandler.post(callback);
                }
            } else {
                task.run();
            }
        }
    }
}
