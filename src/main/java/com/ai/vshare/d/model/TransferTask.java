/*
 * Holds one transfer's mutable, publicly accessed fields; state starts at -1 and offset at 0
 * unless the constructor supplies it.
 */
package com.ai.vshare.d.model;

public final class TransferTask {
    public int state = -1;
    public int offset = 0;
    public String title;
    public String url;
    public String filePath;
    public String mimeType;
    public boolean paused;
    public int priority;

    public TransferTask() {
    }

    public TransferTask(final int offset) {
        this.offset = offset;
    }
}
