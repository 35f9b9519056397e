/*
 * Starts the local HTTP server on port 8383 and restarts it on a higher port when it reports
 * errors. start prepares the save folder and registers this object as the server's listener, so
 * the server's onProgress and onError calls come back here. onProgress records the address from
 * CommonUtils.getWifiIpAddress and the reported port, then forwards the port to the listener set
 * by setListener.
 */
package com.dorrorex.web.apk;

import com.dorrorex.config.TransferManager;
import com.dorrorex.server.core.RequestRouter;
import com.dorrorex.server.http.HttpServer;
import com.dorrorex.server.core.ProgressListener;
import com.dorrorex.server.core.ServerController;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;

import java.io.File;

/**
 * 本地服务器
 * 实现服务器控制功能
 */
public final class LocalServer implements ServerController, ProgressListener {
    /** HTTP服务器实例 */
    private HttpServer server;
    /** 监听端口 */
    private int port = 8383;
    public String ipAddress;
    /** 进度监听器 */
    private ProgressListener listener;
    /** 重试次数 */
    private int retryCount = 0;

    @Override
    public final void setListener(ProgressListener progressListener) {
        this.listener = progressListener;
    }

    @Override
    public final void start() {
        try {
            // 创建HTTP服务器
            this.server = new RequestRouter(this.port);
            // 获取接收文件的保存路径
            String savePath = TransferManager.getInstance().getSavePath();
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                // The folder is created up front so that server.saveDir names an existing
                // directory.
                saveDir.mkdirs();
            }
            this.server.saveDir = savePath;
            this.server.listener = this;
            // 启动服务器
            this.server.start();
        } catch (Exception e) {
            // 启动失败时不处理
        }
    }

    private boolean retry() {
        try {
            String savePath = this.server.saveDir;
            // 使用新端口重试
            this.port += 108;
            this.server = new RequestRouter(this.port);
            this.server.saveDir = savePath;
            this.server.listener = this;
            this.server.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final void onProgress(int port) {
        // 获取IP地址
        this.ipAddress = CommonUtils.getWifiIpAddress(AppContext.appContext);
        // The port reported by the server replaces the stored one, so getPort returns the port the
        // server reported.
        this.port = port;
        if (this.listener != null) {
            this.listener.onProgress(this.port);
        }
    }

    @Override
    public final void onError(Exception error) {
        // The first three errors each trigger a retry, and from the fourth on, errors go to the
        // listener. retryCount is never reset in this class.
        if (this.retryCount < 3) {
            this.retry();
        } else if (this.listener != null) {
            this.listener.onError(error);
        }
        this.retryCount++;
    }

    @Override
    public final String getHost() {
        return CommonUtils.getWifiIpAddress(AppContext.appContext);
    }

    @Override
    public final int getPort() {
        return port;
    }
}
