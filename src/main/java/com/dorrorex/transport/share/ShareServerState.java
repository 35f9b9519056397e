package com.dorrorex.transport.share;

import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ShareServerState {
    public String entry;
    public String filePath;
    public ServerSocket serverSocket;
    // 起始端口，被占用时递增
    public int port = 3999;
    public volatile boolean running = false;
    int shareCount = 0;
    public ExecutorService threadPool = Executors.newFixedThreadPool(0b10);
}
