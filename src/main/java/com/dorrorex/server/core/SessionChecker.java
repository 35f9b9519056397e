package com.dorrorex.server.core;

import com.dorrorex.server.http.HttpServer;

/**
 * Validates whether request sessions exist in the shared storage, and
 * lists the suffixes of resource files.
 */
public final class SessionChecker {

  final String[] resourceSuffixes = {".html", ".js", ".js.map", ".png", ".css", ".woff", ".ttf"};

  static public boolean isSessionValid(HttpServer.Session req_) {
    String sid_ = req_.getParams().get("sessionId");
    return ComponentFactory.getStorage().contains(sid_);
  }

}
