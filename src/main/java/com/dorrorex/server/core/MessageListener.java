package com.dorrorex.server.core;

/**
 * Receives transfer requests.
 */
public interface MessageListener {
  void onMessage(com.dorrorex.protocol.bean.TransferRequest request);
}
