package com.dorrorex.server.core;

import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.protocol.bean.ClientInfo;

/**
 * Storage for client device information and sessions.
 */
public interface DataStorage {

  DeviceInfo loadAll();

  DeviceInfo loadFor(ClientInfo client);

  /**
   * @param sessionId the session id of a request.
   * @return true if the storage contains the session.
   */
  boolean contains(String sessionId);

  /**
   * Updates storage with the client's info.
   * @param client the client info.
   */
  void update(ClientInfo client);

}
