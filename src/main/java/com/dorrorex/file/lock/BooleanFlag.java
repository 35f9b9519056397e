/*
 * Adds a primitive setter that boxes the value before storing it.
 */
package com.dorrorex.file.lock;

public final class BooleanFlag extends ThreadSafeFlag {
    public final void setBoolean(boolean z) {
        setFlag(Boolean.valueOf(z));
    }
}
