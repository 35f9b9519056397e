/*
 * Double-buffers outgoing bytes: callers fill one ByteBuffer while a single shared executor thread
 * writes the other to a Sink. When the fill buffer can no longer take a whole chunk, write() waits
 * for the previous drain to finish, swaps the buffers and queues a drain task. The task signals
 * completion through lock and leaves any IOException in writeError for the next write() or flush()
 * to throw. Bytes still in the fill buffer reach the sink only through flush().
 */
package com.dorrorex.transport;

import android.annotation.SuppressLint;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class AsyncWriter {
    Sink sink = null;

    /**
     * One thread shared by every instance, so all drains in the process run one at a time in
     * submission order.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(1);
    private Fillable fillBuffer = null;
    Drainable drainBuffer = null;

    final Object lock = new Object();
    /**
     * Written on the executor thread and read on the caller's; never cleared once set.
     */
    volatile IOException writeError;

    AsyncWriter(Sink sink, int bufferSize) {
        this.sink = sink;
        // Capacity is the sink's wire size plus one byte: bufferSize + 1 for StreamSink, 4 ×
        // bufferSize + 1 for DataOutputSink.
        fillBuffer = new FillBuffer(bufferSize, sink.fromWireSize(bufferSize));
        drainBuffer = new DrainBuffer(bufferSize, sink.toWireSize(bufferSize));
    }

    final class FillBuffer extends BaseBuffer implements Fillable {
        FillBuffer(int chunkSize, int bufferSize) {
            super(chunkSize, bufferSize);
        }

        /**
         * The assert only runs with Java assertions enabled; otherwise overflowing the free space
         * throws BufferOverflowException from ByteBuffer.put.
         */
        @SuppressLint("Assert")
        final public void put(byte[] buffer, int size) {
            assert (size <= chunkSize);
            this.buffer.put(buffer, 0, size);
        }

        /**
         * True once fewer than chunkSize bytes are free, which write() treats as the moment to
         * hand off: with chunkSize 1024 and capacity 1025, one 1024-byte put leaves 1 byte free
         * and returns true.
         */
        final public boolean hasSpace() {
            return this.buffer.remaining() < chunkSize;
        }

        @Override
        final public boolean hasData() {
            return this.buffer.position() > 0;
        }

        @Override
        public final void setBuffer(final ByteBuffer buf) {
            super.setBuffer(buf);
            this.buffer.clear();
        }
    }

    final class DrainBuffer extends BaseBuffer implements Drainable {
        int drainedBytes = 0;

        DrainBuffer(int chunkSize, int bufferSize) {
            super(chunkSize, bufferSize);
        }

        /**
         * Writes from array offset 0 because setBuffer flipped the buffer to position 0; clear()
         * in finally restores limit to capacity even on failure, so isFull() turns true and
         * waiters wake either way.
         */
        final public void drainTo(Sink sink) throws IOException {
            if (sink != null) {
                drainedBytes += buffer.remaining();
                try {
                    sink.write(buffer.array(), buffer.remaining());
                } catch (IOException e) {
                    throw e;
                } finally {
                    buffer.clear();
                }
            }
        }

        /**
         * Limit equals capacity after clear() or fresh allocation, i.e. when nothing is left to
         * drain; a flipped buffer's limit is its data length, which the extra allocated byte keeps
         * below capacity for a full chunk.
         */
        @Override
        final public boolean isFull() {
            return buffer.limit() == buffer.capacity();
        }

        @Override
        public final void setBuffer(final ByteBuffer buf) {
            super.setBuffer(buf);
            buffer.flip();
        }
    }

    class BaseBuffer implements BufferHolder {
        ByteBuffer buffer = null;
        int chunkSize = 0;

        BaseBuffer(int chunkSize, int bufferSize) {
            this.chunkSize = chunkSize;
            this.buffer = ByteBuffer.allocate(bufferSize + 1);
        }

        @Override
        final public ByteBuffer getBuffer() {
            return buffer;
        }

        @Override
        public void setBuffer(final ByteBuffer buf) {
            this.buffer = buf;
        }
    }

    interface BufferHolder {
        public ByteBuffer getBuffer();

        public void setBuffer(final ByteBuffer buf);
    }

    interface Fillable extends BufferHolder {
        public void put(byte[] buffer, int size);

        public boolean hasSpace();

        public boolean hasData();
    }

    interface Drainable extends BufferHolder {
        public boolean isFull();

        public void drainTo(Sink sink) throws IOException;
    }

    interface Sink {
        public void write(byte[] buffer, int size) throws IOException;

        public int toWireSize(int i);

        public int fromWireSize(int i);
    }

    interface ProgressListener {
        public boolean onProgress(int size);
    }

    final static class DataOutputSink implements Sink {
        DataOutput out = null;
        ProgressListener listener;

        DataOutputSink(final DataOutput out, final ProgressListener listener) {
            this.out = out;
            this.listener = listener;
        }

        @Override
        final public void write(byte[] buffer, int size) throws IOException {
            if (out != null) {
                out.write(buffer, 0, size);
                if (listener != null) {
                    listener.onProgress(size);
                }
            }
        }

        @Override
        final public int toWireSize(int i) {
            return i * 4;
        }

        @Override
        final public int fromWireSize(int i) {
            return i * 4;
        }
    }

    final static class StreamSink implements Sink {
        OutputStream out = null;
        int bufferSize = 524288;
        ProgressListener listener;

        StreamSink(final OutputStream out, final ProgressListener listener) {
            this.out = out;
            this.listener = listener;
        }

        /**
         * Writes slices of at most bufferSize bytes and reports each; a false from the listener
         * ends the call quietly with the rest unwritten. E.g. 1,200,000 bytes go out as 524,288,
         * 524,288 and 151,424.
         */
        @Override
        final public void write(byte[] buffer, int size) throws IOException {
            if (out != null) {
                for (int i = 0; i < size; ) {
                    int writeSize = (size - i) > bufferSize ? bufferSize : (size - i);
                    out.write(buffer, i, writeSize);

                    if (listener != null) {
                        boolean isContinue = listener.onProgress(writeSize);
                        if (!isContinue) {
                            return;
                        }
                    }
                    i += writeSize;
                }
            }
        }

        @Override
        final public int toWireSize(int i) {
            return i;
        }

        @Override
        final public int fromWireSize(int i) {
            return i;
        }
    }

    /**
     * If the fill buffer still has room for a whole chunk, the bytes just stay there and the call
     * returns at once.
     */
    final void write(byte[] buffer, int size) throws IOException {
        if (this.writeError != null) {
            throw this.writeError;
        }
        fillBuffer.put(buffer, size);
        if (fillBuffer.hasSpace()) {
            if (!drainBuffer.isFull()) {
                waitForDrain();
            }
            if (drainBuffer.isFull()) {
                swapBuffers();
                executor.execute(new Runnable() {
                    final public void run() {
                        synchronized (lock) {
                            try {
                                drainBuffer.drainTo(sink);
                            } catch (IOException e) {
                                writeError = e;
                            } finally {
                                lock.notify();
                            }
                        }
                    }
                });
            }
        }
    }

    private void swapBuffers() {
        ByteBuffer buffer = drainBuffer.getBuffer();
        drainBuffer.setBuffer(fillBuffer.getBuffer());
        fillBuffer.setBuffer(buffer);
    }

    /**
     * An interrupt does not end the wait; the interrupt status is restored afterwards so the
     * caller can still see it.
     */
    private void waitForDrain() {
        synchronized (lock) {
            long startTime = System.currentTimeMillis();
            boolean interrupted = false;
            while (!drainBuffer.isFull()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            long endTime = System.currentTimeMillis();
            String msg = "Wait For AsyncOutput Empty " + (endTime - startTime);
        }
    }

    /**
     * Drains leftover fill bytes on the calling thread after the queued drain has finished, so on
     * normal return every byte written so far has been handed to the sink.
     */
    final void flush() throws IOException {
        this.waitForDrain();
        if (this.writeError != null) {
            throw this.writeError;
        }
        if (this.fillBuffer.hasData()) {
            if (this.drainBuffer.isFull()) {
                this.swapBuffers();
                this.drainBuffer.drainTo(sink);
            }
        }
    }
}
