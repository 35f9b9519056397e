/*
 * Parses a message from the web page as a TransferRequest and hands it to the router from
 * ComponentFactory.createRouter. The reply is an ok state built independently of anything the
 * router does.
 */
package com.dorrorex.http.handler;

import com.dorrorex.server.http.HttpServer;
import com.dorrorex.protocol.bean.TransferRequest;
import com.dorrorex.server.core.ComponentFactory;

import java.util.HashMap;

/**
 * 简单请求处理器
 * 处理网页发送的简单HTTP请求
 */
public final class SimpleRequestHandler {

    /**
     * 处理HTTP请求
     * @param session HTTP会话
     * @return HTTP响应
     */
    public static HttpServer.Response handleRequest(HttpServer.Session session) {
        // 获取请求数据
        String requestData = "";
        HttpServer.Method method = session.getMethod();

        // Request data comes from the GET query or the POST field postData, and a body that fails
        // to parse leaves it empty.
        if (HttpServer.Method.GET.equals(method)) {
            requestData = session.getQueryParameterString();
        } else if (HttpServer.Method.POST.equals(method)) {
            try {
                HashMap<String, String> postData = new HashMap<>();
                session.parseBody(postData);
                requestData = postData.get("postData");
            } catch (Exception e) {
            }
        }

        // 解析请求
        TransferRequest request = new TransferRequest();
        request.parseFromString(requestData);
        // 路由处理请求
        ComponentFactory.createRouter().onMessage(request);

        // 构建响应
        TransferRequest response = new TransferRequest();
        response.state = Responses.okResult;
        return Responses.jsonResponse(response.toString());
    }
}
