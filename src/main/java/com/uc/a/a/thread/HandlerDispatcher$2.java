package com.uc.a.a.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Outer wrapper posted to the target handler. It runs the inner task directly, or first runs
 * prelude on the caller's looper.
 */
final class HandlerDispatcher$2 implements Runnable {
    final Runnable prelude = null;
    final Handler handler;
    final Runnable task;
    final Looper looper;
    final boolean forceMain = false;

    HandlerDispatcher$2(Looper onMainThread, Handler thread, Runnable newr) {
        looper = onMainThread;
        handler = thread;
        task = newr;
    }

    @Override
    public void run() {
        if (prelude != null) {
            // The prelude runs on the main handler or on the caller's looper. Only after it
            // finishes is the task posted back to the target handler, so the two never overlap.
            if (forceMain || (looper == HandlerDispatcher.mainHandler.getLooper())) {
                Runnable callback1 = new Runnable() {
                    @Override
                    public void run() {
                        prelude.run();
                        handler.post(task);
                    }
                };
                HandlerDispatcher.mainHandler.post(callback1);
            } else {
                Runnable callback2 = new Runnable() {
                    @Override
                    public void run() {
                        prelude.run();
                        handler.post(task);
                    }
                };
                Handler h = new Handler(looper);
                h.post(callback2);
            }
        } else {
            // With no prelude, the task runs right away on the target handler's thread.
            task.run();
        }
    }
}
