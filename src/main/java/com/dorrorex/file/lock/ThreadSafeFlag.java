/*
 * A boolean guarded by a private lock, starting false, with an atomic test-and-set.
 */
package com.dorrorex.file.lock;

public class ThreadSafeFlag {
    private boolean flag = false;

    private final Object lock = new Object();

    public ThreadSafeFlag() {
        synchronized(this.lock) {
            this.flag = false;
        }
    }

    public final boolean getFlag() {
        synchronized(this.lock) {
            return this.flag;
        }
    }

    public final void setFlag(Boolean flag) {
        synchronized(this.lock) {
            this.flag = flag.booleanValue();
        }
    }

    /**
     * Test-and-set: only the caller that flips false to true gets true; later callers get false
     * until setFlag resets it.
     */
    public final boolean trySet() {
        boolean flag;
        synchronized(this.lock) {
            if (!this.flag) {
                this.flag = true;
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }
}
