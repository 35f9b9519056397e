package com.dorrorex.server.core.handler;

import java.util.Map;

import com.dorrorex.http.handler.Responses;
import com.dorrorex.http.handler.ServerRequestHandler;
import com.dorrorex.server.http.HttpServer;
import com.dorrorex.protocol.bean.ConnectInfo;

/**
 * Handles start requests: login, logout and client ip queries.
 * Delegates login and logout to ServerRequestHandler.
 */
public final class StartRouteHandler implements RouteHandler {

  @Override
  public HttpServer.Response handle(final HttpServer.Session req_, final Map<String, String> itemMap_) {
    ServerRequestHandler handler_ = new ServerRequestHandler();
    String type_ = itemMap_.get("type");
    HttpServer.Response responses_ = null;
    if ("login".equals(type_)) {
      responses_ = handler_.handleRequest(req_, itemMap_);
    } else if ("logout".equals(type_)) {
      responses_ = handler_.handleRequest(req_);
    } else if ("client_ip".equals(type_)) {
      Map<String, String> headers_ = req_.getHeaders();
      ConnectInfo info_ = new ConnectInfo();
      info_.state = Responses.okResult;
      info_.ip = headers_.get("remote-addr");
      responses_ = Responses.jsonResponse(info_.toString());
    }
    return responses_;
  }

}
