package com.dorrorex.media.sync;

import com.dorrorex.media.MediaEventListener;
import com.dorrorex.file2.TaskExecutor;
import com.dorrorex.file.lock.BooleanFlag;
import com.dorrorex.file.lock.DefaultFlag;

import java.util.concurrent.CountDownLatch;

public final class SyncTask {
    private final DefaultFlag done = new DefaultFlag();
    private final BooleanFlag gate = new BooleanFlag();
    private int type = 0;

    public SyncTask(int type) {
        this.type = type;
    }

    /**
     * Lets the next runAsync run the task again.
     */
    public final void reset() {
        done.setFlag(Boolean.FALSE);
    }

    /**
     * Skips the task when done is already set or gate.trySet() fails; either way finish still
     * runs, so the latch is always counted down. A skipped task notifies no listener: the run
     * under way does when it ends. The gate is released when the task ends.
     */
    public final void runAsync(Runnable task, CountDownLatch latch, MediaEventListener listener) {
        if (done.getFlag() || !gate.trySet()) {
            finish(latch, null);
            return;
        }
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (task != null) {
                        task.run();
                    }
                } finally {
                    gate.setBoolean(false);
                    finish(latch, listener);
                }
            }
        });
    }

    /**
     * Sets done so later runAsync calls skip the task until reset, then releases the latch and
     * notifies the listener with this task's type.
     */
    final void finish(CountDownLatch latch, MediaEventListener listener) {
        done.setFlag(Boolean.TRUE);
        if (latch != null) {
            latch.countDown();
        }
        if (listener != null) {
            listener.onMediaRemoved(type);
        }
    }
}
