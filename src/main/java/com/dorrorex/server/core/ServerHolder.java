package com.dorrorex.server.core;

import com.dorrorex.protocol.bean.ClientInfo;
import com.dorrorex.thumb.ThreadPools;

/**
 * Singleton that coordinates the server components:
 * the server controller, the storage and the session manager.
 */
public final class ServerHolder {

  static private ServerHolder instance;

  public Refreshable updater;
  public DataStorage storage;
  public SessionManager sessionManager;

  /**
   * The actual implementor.
   */
  ServerController controller;

  /**
   * Whether start() has already been requested.
   */
  private volatile boolean started;

  /**
   * Singleton getter.
   * @return the singleton instance.
   */
  static final public ServerHolder getInstance() {
    if (instance == null) {
      instance = new ServerHolder();
    }
    return instance;
  }

  private ServerHolder() {
    controller = ComponentFactory.createServerController();
    storage = ComponentFactory.getStorage();
    sessionManager = ComponentFactory.createSessionManager();
  }

  final public void stopSessions() {
    sessionManager.isRunning();
  }

  final public boolean isStarted() {
    return sessionManager.isExpired();
  }

  /**
   * Sets the listener of the server controller.
   * @param listener the progress listener.
   */
  final public void setListener(ProgressListener listener) {
    controller.setListener(listener);
  }

  /**
  * Passes the client info to the storage.
  * @param client the client info.
  */
  final public void notifyStatus(ClientInfo client) {
    storage.update(client);
  }

  /**
   * Starts the server on a worker thread, once.
   * @param listener the progress listener.
   * @return false if this call started the server, true if it was already started.
   */
  final public boolean start(final ProgressListener listener) {
    if (!started) {
      synchronized (this) {
        if (!started) {
          ThreadPools.postToWork(new Runnable() {
            @Override
            public void run() {
              ServerHolder holder = ServerHolder.getInstance();
              holder.setListener(listener);
              holder.controller.start();
            }
          });
          started = true;
          return false;
        }
      }
    }
    return true;
  }

  /**
   * @return the server connection port.
   */
  final public int getPort() {
    return controller.getPort();
  }

  /**
   * @return the server host.
   */
  final public String getHost() {
    return controller.getHost();
  }

}
