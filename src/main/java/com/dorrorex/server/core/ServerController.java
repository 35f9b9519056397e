package com.dorrorex.server.core;

/**
 * Controls the HTTP server - start it and provide endpoint info.
 */
public interface ServerController {
  void start();
  void setListener(ProgressListener listener);
  int getPort();
  String getHost();
}
