/*
 * Callback that receives each task a scheduler worker takes off its queue.
 */
package com.dravavel.shareit.api.download;

public interface TaskConsumer<T> {
    void consume(T t);
}
