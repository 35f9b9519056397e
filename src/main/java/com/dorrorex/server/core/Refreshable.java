package com.dorrorex.server.core;

/**
 * Callback asked to refresh.
 */
public interface Refreshable {
  void refresh();

}
