/*
 * Carries out the delete, install and uninstall actions sent by the web page. onMessage keeps the
 * message, reads its action as a string and acts on each path in the message's paths; any other
 * action, or none, does nothing. Deletes run on a worker thread, while the other actions run on
 * the calling thread.
 */
package com.dorrorex.web.apk;

import com.dorrorex.connect.ConnectConfig;
import com.dorrorex.protocol.bean.FileInfo;
import com.dorrorex.protocol.bean.TransferRequest;
import com.dorrorex.server.core.MessageListener;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * APP操作处理器
 * 处理删除、安装、卸载等操作
 */
public final class AppActionHandler implements MessageListener {
    /** 当前操作消息 */
    public TransferRequest message;

    @Override
    public final void onMessage(TransferRequest msg) {
        this.message = msg;
        String action = msg.action == null ? null : msg.action.toString();
        if ("delete".equals(action)) {
            // 删除文件操作
            final ArrayList<FileInfo> paths = msg.paths;
            ThreadPools.postToWork(new Runnable() {
                @Override
                public final void run() {
                    boolean hasImage = false;
                    for (FileInfo fileInfo : paths) {
                        if (!StringUtils.isBlank(fileInfo.getPath())) {
                            File file = new File(fileInfo.getPath());
                            // 调用提供者删除文件
                            ConnectConfig.getInstance().provider.onFileSelected(file);
                            // Image files are noted so that the provider's list is refreshed once
                            // after the loop rather than once per file.
                            if (FileUtils.getMimeType(file).startsWith("image")) {
                                hasImage = true;
                            }
                        }
                    }
                    if (hasImage) {
                        // 删除了图片时通知提供者刷新
                        ConnectConfig.getInstance().provider.refreshList();
                    }
                }
            });
        } else if ("install".equals(action)) {
            // 安装APK操作
            ArrayList<FileInfo> paths2 = message.paths;
            // Each path goes to the provider's deleteFile. message is the msg just stored, so this
            // reads the same list.
            for (FileInfo fileInfo2 : paths2) {
                // 调用提供者安装APK
                ConnectConfig.getInstance().provider.deleteFile(fileInfo2.getPath());
            }
        } else if ("uninstall".equals(action)) {
            // 卸载应用操作
            for (FileInfo fileInfo3 : message.paths) {
                // Each path gets its own uninstallApp call and its own uninstall stat event.
                FileUtils.uninstallApp(fileInfo3.getPath());
                // 统计卸载事件
                StatEvent.Builder builder = new StatEvent.Builder();
                builder.type = "";
                builder.action = "uninstall";
                builder.build();
                StatReceiver.getInstance();
            }
        }
    }
}
