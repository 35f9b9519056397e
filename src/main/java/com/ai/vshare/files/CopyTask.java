/*
 * Copies each path in the list into one target directory and then reports the outcome through the
 * callback. The callback gets start() after every path is copied, or stop() as soon as any copy
 * throws. Both calls go through ThreadPools.postToMain instead of being made on the thread running
 * this task.
 */
package com.ai.vshare.files;

import com.ai.vshare.contract.Startable;
import com.dorrorex.thumb.ThreadPools;

import java.util.Iterator;
import java.util.List;

public final class CopyTask implements Runnable {
    final List paths;
    final String target;
    final Startable callback;

    public CopyTask(List paths, String targetDir, Startable callback) {
        this.paths = paths;
        this.target = targetDir;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // Paths are copied in list order. A failure stops the loop at that path, and paths
            // copied before it stay in the target.
            Iterator it = this.paths.iterator();
            while (it.hasNext()) {
                FileCopier.copyInto((String) it.next(), this.target);
            }
            ThreadPools.postToMain(new Runnable() {
                @Override
                public final void run() {
                    CopyTask.this.callback.start();
                }
            });
        } catch (Exception e) {
            ThreadPools.postToMain(new Runnable() {
                @Override
                public final void run() {
                    CopyTask.this.callback.stop();
                }
            });
        }
    }
}
