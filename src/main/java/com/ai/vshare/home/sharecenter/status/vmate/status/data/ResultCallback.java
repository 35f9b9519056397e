/*
 * Single-method callback that reports whether an asynchronous load or refresh produced any items.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.data;

/**
 * 结果反馈
 */
public interface ResultCallback {
    void onResult(boolean result);
}
