package com.dorrorex.server.core.handler;

import java.util.Map;

import com.dorrorex.http.handler.DataRequestHandler;
import com.dorrorex.server.http.HttpServer;

/**
 * Handles stat requests by delegating to DataRequestHandler.
 */
public final class StatRouteHandler implements RouteHandler {

  @Override
  public HttpServer.Response handle(final HttpServer.Session req_, final Map<String, String> itemMap_) {
    DataRequestHandler handler_ = new DataRequestHandler();
    HttpServer.Response responses_ = handler_.handleRequest(req_);
    return responses_;
  }

}
