/*
 * Hand-off point for a Runnable; when and where it runs is left to implementations.
 */
package com.dorrorex.listener;

/**
 * 任务发射器
 */
public interface TaskRunner {
    void post(Runnable runnable);
}
