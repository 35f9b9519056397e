package com.dorrorex.server.core.handler;

import java.util.Map;

import com.dorrorex.http.handler.UploadHandler;
import com.dorrorex.server.http.HttpServer;

/**
 * Handles file upload requests from the client.
 * <p>
 * Registers an UploadHandler on the request and delegates to it.
 */
public final class UploadRouteHandler implements RouteHandler {

  @Override
  public HttpServer.Response handle(HttpServer.Session req_, final Map<String, String> itemMap_) {
    UploadHandler uploadHandler_ = new UploadHandler();
    req_.setUploadHandler(uploadHandler_);
    HttpServer.Response responses_ = UploadHandler.handleUpload(req_, itemMap_);
    return responses_;
  }

}
