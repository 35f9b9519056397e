// Stand-in for the Apollo player SDK's player id source (SDK not available).
package com.uc.apollo.media.base;

import java.util.concurrent.atomic.AtomicInteger;

public final class IdGenerator {
    private static final AtomicInteger next = new AtomicInteger(1000);

    private IdGenerator() {
    }

    public static int next() {
        return next.incrementAndGet();
    }
}
