package com.dorrorex.server.core.handler;

import java.util.Map;

import com.dorrorex.http.handler.SimpleRequestHandler;
import com.dorrorex.server.http.HttpServer;

/**
 * Handles command requests by delegating to SimpleRequestHandler.
 */
public final class CommandRouteHandler implements RouteHandler {

  @Override
  public HttpServer.Response handle(final HttpServer.Session req_, final Map<String, String> itemMap_) {
    SimpleRequestHandler handler_ = new SimpleRequestHandler();
    HttpServer.Response responses_ = handler_.handleRequest(req_);
    return responses_;
  }

}
