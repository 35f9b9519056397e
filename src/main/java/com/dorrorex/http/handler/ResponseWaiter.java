package com.dorrorex.http.handler;

import com.dorrorex.server.http.HttpServer;
import com.dorrorex.json.apply.JsonBeanLoader;
import com.dorrorex.server.core.WifiMonitor;

/**
 * 响应等待器
 * 用于等待处理结果的异步响应
 */
public final class ResponseWaiter {
    /** 响应数据加载器 */
    public JsonBeanLoader response;

    /**
     * 获取响应
     * 等待结果并返回响应
     * @return HTTP响应
     */
    public final HttpServer.Response takeResponse() {
        try {
            // 释放之前的等待
            if (WifiMonitor.getInstance().currentState != null) {
                releaseWaiter();
            }
            // 等待响应
            synchronized (this) {
                // 设置当前等待器, under this lock: a notifier gets in only once wait() lets go
                // of it, so no notify is lost.
                WifiMonitor.getInstance().currentState = this;
                wait();
            }
            // 返回响应
            if (this.response == null) {
                WifiMonitor.getInstance().currentState = null;
                return Responses.jsonResponse("{}");
            } else {
                HttpServer.Response response = Responses.jsonResponse(this.response.toString());
                WifiMonitor.getInstance().currentState = null;
                return response;
            }
        } catch (Exception e) {
            return Responses.jsonResponse("{}");
        }
    }

    /**
     * 释放等待器
     * 通知之前等待的线程继续执行
     */
    private static void releaseWaiter() {
        try {
            // 通知等待线程
            synchronized (WifiMonitor.getInstance().currentState) {
                WifiMonitor.getInstance().currentState.notify();
            }
            // 等待线程释放
            while (WifiMonitor.getInstance().currentState != null) {
                Thread.sleep(200L);
            }
        } catch (Exception e) {
            //忽略
        }
    }
}
