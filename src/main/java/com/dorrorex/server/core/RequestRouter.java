package com.dorrorex.server.core;

import com.dorrorex.connect.ConnectHelper;
import com.dorrorex.server.core.handler.CommandRouteHandler;
import com.dorrorex.server.core.handler.ContentRouteHandler;
import com.dorrorex.server.core.handler.DefaultRouteHandler;
import com.dorrorex.server.core.handler.DownloadRouteHandler;
import com.dorrorex.server.core.handler.PendingRouteHandler;
import com.dorrorex.server.core.handler.ResourceRouteHandler;
import com.dorrorex.server.core.handler.RouteHandler;
import com.dorrorex.server.core.handler.StartRouteHandler;
import com.dorrorex.server.core.handler.StatRouteHandler;
import com.dorrorex.server.core.handler.UploadRouteHandler;
import com.dorrorex.http.handler.Responses;
import com.dorrorex.server.http.HttpServer;

/**
 * Routes HTTP requests to the appropriate handler based on URL path.
 * <p>
 * Performs session validation before routing, and delegates to specific
 * handlers for content, upload, download, and other endpoints.
 */
public final class RequestRouter extends HttpServer {

  public RequestRouter(int port_) {
    super(port_);
  }

  @Override
  public HttpServer.Response serve(final HttpServer.Session req_) {
    // check valid session, refuse access
    SessionChecker sessionChecker_ = new SessionChecker();
    if (!SessionChecker.isSessionValid(req_)) {
      // without a session only start, root, stat and resource files are served
      String urlPath_ = req_.getUri();
      boolean allowed_ = "/start".equals(urlPath_);
      if (!allowed_) {
        for (String resource_ : sessionChecker_.resourceSuffixes) {
          if (urlPath_.endsWith(resource_)) {
            allowed_ = true;
            break;
          }
        }
        if (!allowed_ && ("/".equals(urlPath_) || "/stat".equals(urlPath_))) {
          allowed_ = true;
        }
      }
      if (!allowed_) {
        return Responses.forbiddenResponse();
      }
    }
    String path_ = req_.getUri();
    RouteHandler handler_ = null;
    if ("/content".equals(path_)) {
      handler_ = new ContentRouteHandler();
    } else if ("/download".equals(path_)) {
      handler_ = new DownloadRouteHandler();
    } else if ("/upload".equals(path_)) {
      handler_ = new UploadRouteHandler();
    } else if ("/resource".equals(path_)) {
      handler_ = new ResourceRouteHandler();
    } else if ("/start".equals(path_)) {
      handler_ = new StartRouteHandler();
    } else if ("/command".equals(path_)) {
      handler_ = new CommandRouteHandler();
    } else if ("/stat".equals(path_)) {
      handler_ = new StatRouteHandler();
    } else if ("/pending".equals(path_)) {
      handler_ = new PendingRouteHandler();
    } else {
      handler_ = new DefaultRouteHandler();
    }

    HttpServer.Response response_ = null;
    HttpServer.Method reqMethod_ = req_.getMethod();
    if (HttpServer.Method.OPTIONS.equals(reqMethod_)) {
      response_ = Responses.jsonResponse("");
    } else {
      response_ = handler_.handle(req_, req_.getParams());
    }
    // add cross domain header if needed
    if (ConnectHelper.isFromPcOrigin(req_.getHeaders())) {
      response_.addHeader("Access-Control-Allow-Origin", req_.getHeaders().get("origin"));
      response_.addHeader("Access-Control-Allow-Methods", "GET, POST");
      response_.addHeader("Access-Control-Allow-Headers", "Content-Type");
    }
    return response_;
  }
}
