package com.dorrorex.server.core;

/**
 * Receives progress and error notifications.
 */
public interface ProgressListener {
  void onProgress(int percent);
  void onError(Exception ex);
}
