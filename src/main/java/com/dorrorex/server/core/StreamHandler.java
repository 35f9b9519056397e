package com.dorrorex.server.core;

import java.util.Map;

/**
 * Stream callbacks working on an opaque stream handle.
 */
public interface StreamHandler {

  Object open(Map<String, String> itemMap);

  void close(Object stream);

  void sendError(Object stream, int errorId, String filePath);

  void sendRange(Object stream, long startByte, long remainingSize);

  void sendHeaders(Object stream, Map<String, String> itemMap);

  Object openRange(Map<String, String> itemMap);

  void release(Object stream);

  void writeRange(Object stream, long startByte, long remainingSize);

  void finish(Object stream);
}
