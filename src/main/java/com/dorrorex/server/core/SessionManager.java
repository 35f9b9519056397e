package com.dorrorex.server.core;

/**
 * Session state of the server.
 */
public interface SessionManager {
  boolean isRunning();
  String getToken();
  boolean isExpired();
}
