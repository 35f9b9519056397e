package com.uc.a.a.thread;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.uc.base.util.crash.CrashInfoHolder;
import com.uc.base.util.crash.CrashInfoProvider;

/**
 * Runs the caller's task on the target thread, with a 30-second watchdog and optional crash
 * reporting.
 */
final class HandlerDispatcher$1 implements Runnable {

    final Runnable task;
    final Runnable callback = null;
    final Looper looper;
    final boolean forceMain = false;

    HandlerDispatcher$1(Runnable runnable, Looper onMainThread) {
        task = runnable;
        looper = onMainThread;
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
                            // Not thrown while a debugger is attached, so pausing at a breakpoint
                            // does not trigger it.
                            if (!Debug.isDebuggerConnected()) {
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
        // Removed before running, so the entry only covers tasks still waiting.
        synchronized (HandlerDispatcher.pendingTasks) {
            HandlerDispatcher.pendingTasks.remove(task);
        }

        try {
            task.run();
        } catch (final Throwable error) {
            // Without crashOnError, a throwing task is swallowed and the thread keeps going. With
            // it, the error is rethrown on the main thread with the crash info as its message.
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
        // The watchdog is cancelled after the task either returns or throws.
        if (HandlerDispatcher.watchdogHandler != null) {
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
