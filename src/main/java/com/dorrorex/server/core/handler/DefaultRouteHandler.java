package com.dorrorex.server.core.handler;

import java.util.Map;

import com.dorrorex.http.handler.FileRequestHandler;
import com.dorrorex.http.handler.Responses;
import com.dorrorex.server.http.HttpServer;

/**
 * Default handler for requests that don't match a more specific handler,
 * delegating to FileRequestHandler.
 */
public final class DefaultRouteHandler implements RouteHandler {

  @Override
  public HttpServer.Response handle(final HttpServer.Session req_, final Map<String, String> itemMap_) {
    String path_ = req_.getUri();
    FileRequestHandler handler_ = new FileRequestHandler();
    HttpServer.Response response_ = handler_.serveFile(path_, req_.getParams());
    return response_ != null ? response_ : Responses.notFoundResponse();
  }

}
