package com.dorrorex.server.core.handler;

import java.util.Map;

import com.dorrorex.http.handler.DownloadHandler;
import com.dorrorex.server.http.HttpServer;

/**
 * Handles file download requests from the client.
 * <p>
 * This class coordinates the file download process by delegating to DownloadHandler.
 */
public final class DownloadRouteHandler implements RouteHandler {

  @Override
  public HttpServer.Response handle(HttpServer.Session req_, final Map<String, String> itemMap_) {
    DownloadHandler handler_ = new DownloadHandler();
    HttpServer.Response responses_ = handler_.createFileResponse(itemMap_);
    return responses_;
  }

}
