/*
 * Answers the web page's status and connect requests with JSON, and both handlers read the request
 * data from the GET query string or the POST field postData. The first handler reports the
 * client's status to ServerHolder and returns the user's name and key. The second first wakes any
 * ResponseWaiter parked in WifiMonitor, then decides whether the caller may connect, possibly
 * blocking until the user answers a prompt. On success it starts a session in the server storage
 * and returns its ids.
 */
package com.dorrorex.http.handler;

import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.config.TransferManager;
import com.dorrorex.connect.ConnectConfig;
import com.dorrorex.connect.ConnectHelper;
import com.dorrorex.server.http.HttpServer;
import com.dorrorex.protocol.bean.ClientInfo;
import com.dorrorex.server.core.CallbackHolder;
import com.dorrorex.server.core.ServerHolder;
import com.dorrorex.server.core.SessionChecker;
import com.dorrorex.server.core.WifiMonitor;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器请求处理器
 * 处理网页端与服务器的交互请求
 */
public final class ServerRequestHandler {

    /**
     * 处理简单HTTP请求
     * @param session HTTP会话对象
     * @return HTTP响应
     */
    public static HttpServer.Response handleRequest(HttpServer.Session session) {
        // 获取请求数据
        String requestData = "";
        HttpServer.Method method = session.getMethod();

        // Any other method, or a POST whose body fails to parse, leaves requestData empty; a POST
        // without a postData field yields null.
        if (HttpServer.Method.GET.equals(method)) {
            requestData = session.getQueryParameterString();
        } else if (HttpServer.Method.POST.equals(method)) {
            try {
                HashMap<String, String> postMap = new HashMap<>();
                session.parseBody(postMap);
                requestData = postMap.get("postData");
            } catch (Exception e) {
                // 忽略异常
            }
        }

        // 解析客户端信息
        ClientInfo client = new ClientInfo();
        client.parseFromString(requestData);

        // 通知服务器状态更新
        ServerHolder.getInstance().notifyStatus(client);

        // 获取用户信息
        AvatarInfo user = TransferManager.getInstance().getUserInfo();

        // 构建响应
        ClientInfo response = new ClientInfo();
        response.name = user.avatarName;
        response.sessionId = user.avatarKey;
        response.state = Responses.okResult;

        return Responses.jsonResponse(response.toString());
    }

    /**
     * 处理连接请求
     * @param session HTTP会话对象
     * @param uriParams URI参数
     * @return HTTP响应
     */
    public static HttpServer.Response handleRequest(final HttpServer.Session session, final Map<String, String> uriParams) {
        // 唤醒之前等待中的响应
        WifiMonitor monitor = WifiMonitor.getInstance();
        try {
            // Wakes the thread blocked in ResponseWaiter.takeResponse and clears the slot. That
            // thread then returns its response, or an empty JSON object, and a new waiter can take
            // over.
            if (monitor.currentState != null) {
                synchronized (monitor.currentState) {
                    monitor.currentState.notify();
                }
                monitor.currentState = null;
            }
        } catch (Exception e) {
            // 忽略异常
        }

        // 获取请求数据
        String requestData = "";
        HttpServer.Method method = session.getMethod();

        if (HttpServer.Method.GET.equals(method)) {
            requestData = session.getQueryParameterString();
        } else if (HttpServer.Method.POST.equals(method)) {
            try {
                HashMap<String, String> postMap = new HashMap<>();
                session.parseBody(postMap);
                requestData = postMap.get("postData");
            } catch (Exception e) {
                // 忽略异常
            }
        }

        // 解析客户端信息
        ClientInfo client = new ClientInfo();
        // A caller is trusted outright when the session is valid, the headers mark a PC origin, or
        // a URI parameter equals ConnectConfig's currentIp.
        boolean validSession = SessionChecker.isSessionValid(session);
        boolean fromPc = ConnectHelper.isFromPcOrigin(session.getHeaders());
        boolean validOrigin = fromPc
                || (uriParams.get("") != null && uriParams.get("").equals(ConnectConfig.getInstance().currentIp));

        // 如果未认证，等待确认
        if (!validSession && CallbackHolder.listener != null && !validOrigin) {
            // For an untrusted caller while a listener is registered, the listener is told the
            // remote address. This request thread then waits on the listener until something
            // notifies it, and any interruption is swallowed.
            String remoteIp = (String) session.getHeaders().get("remote-addr");
            CallbackHolder.listener.onMessage(remoteIp);
            CallbackHolder.Callback callback = CallbackHolder.listener;
            synchronized (callback) {
                try {
                    CallbackHolder.listener.wait();
                } catch (Exception e) {
                    // 忽略异常
                }
            }
        }

        // 检查是否允许连接
        if (!(validOrigin
                || validSession
                || (CallbackHolder.listener != null && CallbackHolder.listener.isConnected()))) {
            // Without a trusted origin, a valid session or a listener reporting isConnected, the
            // reply carries only the fail state.
            client.state = Responses.failResult;
        } else {
            // 解析请求数据
            ClientInfo requestClient = new ClientInfo();
            requestClient.parseFromString(requestData);

            // 设置会话数据
            if (!validSession) {
                // Only a caller without a valid session gets a new session built from its request
                // data; a valid caller keeps the stored session.
                ServerHolder.getInstance().storage.loadFor(requestClient);
            }

            // 获取用户和会话信息
            AvatarInfo user = TransferManager.getInstance().getUserInfo();
            // loadAll returns the stored device info, whose extra and utdid become the reply's
            // session id and client user id.
            DeviceInfo sessionData = ServerHolder.getInstance().storage.loadAll();

            // 构建响应
            client.name = user.avatarName;
            client.userId = user.avatarKey;
            client.sessionId = sessionData.extra;
            client.clientUserId = sessionData.utdid;
            client.state = Responses.okResult;

            // 统计连接时间
            long connectTime = CommonUtils.getElapsedTime("pc_connect", System.currentTimeMillis());
            // A stat with the elapsed seconds is built only when getElapsedTime returns a
            // non-negative value.
            if (connectTime > -1L) {
                String elapsedSeconds = CommonUtils.formatMillisToSeconds(connectTime);
                StatEvent.Builder builder = new StatEvent.Builder();
                builder.type = "";
                builder.module = "c_server";
                builder.action = "server_ok";
                builder.addParam("s_time", elapsedSeconds).build();
                StatReceiver.getInstance();
            }
        }
        return Responses.jsonResponse(client.toString());
    }
}
