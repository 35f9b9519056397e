/*
 * Produces unique, time-ordered long ids under a lock. Milliseconds since a fixed epoch sit above
 * bit 22, then the datacenter and worker ids, both 0, then a 12-bit per-millisecond sequence.
 * Example: the third id in millisecond 5 after the epoch is (5 << 22) | 2 = 20971522.
 */
package com.dorrorex.network.download.task;

public final class IdGenerator {

    private final long sequenceShift = 12L;
    private final long datacenterShift = 17L;
    private final long timestampShift = 22L;
    private final long sequenceMask = 4095L;

    private long sequence = 0L;
    private long lastTimestamp = -1L;

    private long workerId = 0L;
    private long datacenterId = 0L;

   public synchronized long nextId() {
        long timestamp;
        timestamp = System.currentTimeMillis();
        if (timestamp < lastTimestamp) {
            throw new RuntimeException(String.format("Clock moved backwards.  Refusing to generate id for %d milliseconds",
                    lastTimestamp - timestamp));
        }
        if (lastTimestamp == timestamp) {
            // Up to 4096 ids share one millisecond; the mask wraps the sequence to 0 on the
            // 4097th, which then waits for the next millisecond.
            sequence = (sequence + 1) & sequenceMask;
            if (sequence == 0) {
                timestamp = waitNextMillis(lastTimestamp);
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        return ((timestamp - 1548384750000L) << timestampShift) | (datacenterId << datacenterShift) | (workerId << sequenceShift) | sequence;
    }

    private static long waitNextMillis(long lastTimestamp) {
        long timestamp = System.currentTimeMillis();
        while (timestamp <= lastTimestamp) {
            timestamp = System.currentTimeMillis();
        }
        return timestamp;
    }
}
