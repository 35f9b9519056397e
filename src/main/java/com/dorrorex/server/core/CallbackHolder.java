package com.dorrorex.server.core;

/**
 * Holds the application callback used by the web server.
 */
public final class CallbackHolder {

  /**
   * App's callback used to push messages and query connection state.
   */
  public interface Callback {
    void onMessage(String jsonMessage);
    boolean isConnected();
  }

  /**
   * Current callback.
   */
  static public Callback listener;
}
