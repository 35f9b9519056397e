package com.dorrorex.server.core.handler;

import com.dorrorex.server.http.HttpServer;

import java.util.Map;

/**
 * Handles HTTP requests for a specific route/endpoint.
 * Each implementation processes requests matching a particular URL path.
 */
public interface RouteHandler {

  /**
   * Processes an HTTP request and generates the response.
   * @param request     the HTTP request to process
   * @param itemMap     request parameters as key-value pairs
   * @return the HTTP response
   */
  HttpServer.Response handle(HttpServer.Session request, Map<String, String> itemMap);
}
