package com.dorrorex.thumb;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * offer and remove both use the head, so queued tasks run newest first, like a stack.
 */
public final class PriorityDeque<T> extends LinkedBlockingDeque<T> {
    @Override
    public boolean offer(T e) {
        //add high priority task to deque's head
        return super.offerFirst(e);
    }


    @Override
    public T remove() {
        //get head to ensure that high priority task execute first
        return super.removeFirst();
    }

}
