/*
 * Serves static files from the web root returned by the session manager's getToken, and files
 * anywhere on the device through the /file URI with a path parameter. It returns null when nothing
 * matches or any step throws, which leaves the reply to the caller.
 */
package com.dorrorex.http.handler;

import com.dorrorex.server.http.HttpServer;
import com.dorrorex.server.core.ServerHolder;
import com.dorrorex.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

/**
 * 文件请求处理
 * 处理本地服务器文件返回
 */
public final class FileRequestHandler {

    /**
     * 处理本地文件请求
     * @param uri 请求URI
     * @param params 会话参数
     * @return HTTP响应
     */
    public static HttpServer.Response serveFile(String uri, Map<String, String> params) {
        HttpServer.Response response = null;

        try {
            // 处理根路径
            if ("/".equals(uri)) {
                uri = "/index.html";
            }

            // 检查文件是否存在，且在网页根目录之内
            String rootDir = ServerHolder.getInstance().sessionManager.getToken();
            File file = new File(rootDir, uri);

            // Canonical paths resolve any .. segments first, and the trailing separator keeps a
            // sibling such as /data/server2 from passing as inside /data/server.
            if (file.getCanonicalPath().startsWith(new File(rootDir).getCanonicalPath() + File.separator)
                    && file.exists()) {
                response = new HttpServer.Response(HttpServer.Response.Status.OK, FileUtils.getMimeType(file),
                        new FileInputStream(new File(ServerHolder.getInstance().sessionManager.getToken() + uri)));
            } else if ("/file".equals(uri)) {
                // 处理文件请求
                String filePath = params.get("path");
                if (FileUtils.fileExists(filePath)) {
                    response = new HttpServer.Response(HttpServer.Response.Status.OK,
                            FileUtils.getMimeType(new File(filePath)),
                            new FileInputStream(filePath));
                    // Accept-Ranges is advertised only on /file responses.
                    response.addHeader("Accept-Ranges", "bytes");
                }
            }
        } catch (Exception e) {
        }
        return response;
    }
}
