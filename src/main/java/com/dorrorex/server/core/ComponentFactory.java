package com.dorrorex.server.core;

/**
 * Factory that wires up core server components with their default implementations.
 * <p>
 * Provides the storage singleton and creates new instances of the server,
 * the session manager and the message listener.
 */
public final class ComponentFactory {

  static private DataStorage storage;

  static synchronized public DataStorage getStorage() {
    if (storage == null) {
      storage = new com.dorrorex.web.apk.PcSessionStorage();
    }
    return storage;
  }

  static public synchronized ServerController createServerController() {
    return new com.dorrorex.web.apk.LocalServer();
  }

  static public SessionManager createSessionManager() {
    return new com.dorrorex.web.apk.ResourceUnpacker();
  }

  static public MessageListener createRouter() {
    return new com.dorrorex.web.apk.AppActionHandler();
  }
}
