package com.dorrorex.server.core.handler;

import java.util.Map;

import com.dorrorex.http.handler.ResponseWaiter;
import com.dorrorex.server.http.HttpServer;

/**
 * Handles pending requests from the client by delegating to ResponseWaiter.
 */
public final class PendingRouteHandler implements RouteHandler {

  @Override
  public HttpServer.Response handle(HttpServer.Session req_, final Map<String, String> itemMap_) {
    ResponseWaiter handler_ = new ResponseWaiter();
    return handler_.takeResponse();
  }

}
