/*
 * Builds the JSON status bodies and responses the HTTP handlers return. The HTTP status is always
 * OK, and the outcome is carried in the body's code and msg.
 */
package com.dorrorex.http.handler;

import com.dorrorex.protocol.bean.StatusInfo;
import com.dorrorex.server.http.HttpServer.Response;

/**
 * 服务器返回的数据
 */

public final class Responses {

  public static final StatusInfo okResult;
  public static final StatusInfo failResult;

  static {
    // Both shared results use code 200 and differ only in msg, so a client must read msg to tell
    // success from failure.
    okResult = buildResultBody("200", "ok");
    failResult = buildResultBody("200", "fail");
  }

  // A response's body stream is read once, so each request gets a new one.
  public static Response notFoundResponse() {
    // A missing resource is reported inside a 200 response, with code 404 in the body.
    return buildResponse(Response.Status.OK, "application/json", "404", "Not Found!");
  }

  public static Response forbiddenResponse() {
    return buildResponse(Response.Status.OK, "application/json", "403", "Not Connect!");
  }

  private static Response buildResponse(Response.Status status, String mimeType, String code, String msg) {
    StatusInfo entity = new StatusInfo();
    entity.code = code;
    entity.msg = msg;
    return new Response(status, mimeType, entity.toString());
  }

  private static StatusInfo buildResultBody(String code, String msg) {
    StatusInfo entity = new StatusInfo();
    entity.code = code;
    entity.msg = msg;
    return entity;
  }

  public static final Response jsonResponse(String jsonBody) {
    return new Response(Response.Status.OK, "application/json", jsonBody);
  }

}
