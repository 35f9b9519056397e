/*
 * Fetches a zip of web resources and unpacks it into the app's files/server folder, which getToken
 * hands out as the web root. isRunning downloads the zip when the server's Last-Modified differs
 * from the value saved under currentSsid's hash, or when the zip is missing. It then unzips when
 * the marker file is absent and creates the marker. A fresh download deletes the marker, so the
 * new zip is unpacked in the same isRunning call. isExpired only reports whether the marker
 * exists.
 */
package com.dorrorex.web.apk;

import android.content.Context;

import com.dorrorex.config.TransferManager;
import com.dorrorex.connect.ConnectConfig;
import com.dorrorex.data.SettingsPrefs;
import com.dorrorex.server.core.SessionManager;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 资源解包器
 * 负责下载和解压服务器资源
 */
public final class ResourceUnpacker implements SessionManager {
    /** 解压完成标记文件名 */
    private final String markerName = "" + "".hashCode();
    private final String reserved;
    /** 上下文 */
    private Context context;
    /** 服务器目录 */
    private String serverDir;
    /** ZIP文件路径 */
    private String zipPath;
    /** 解压完成标记文件 */
    private File serverFile;

    public ResourceUnpacker() {
        this.reserved = "";
        this.context = AppContext.appContext;
        // The web root lives in the app's private files folder, while the zip is kept under the
        // save path's temp folder.
        this.serverDir = this.context.getFilesDir().getAbsolutePath()
                + File.separator
                + "server";
        this.zipPath = TransferManager.getInstance().getSavePath()
                + File.separator
                + "temp"
                + File.separator
                + ""
                + ConnectConfig.sharedName
                + ".zip";
        // The marker file sits inside the web root, and its presence means the current zip has
        // been unpacked.
        this.serverFile = new File(this.serverDir, this.markerName);
    }

    @Override
    public final String getToken() {
        return this.serverDir;
    }

    /**
     * 下载ZIP资源文件
     * @param url 资源地址
     * @return 是否下载了新文件
     */
    private boolean downloadZip(String url) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            // 创建下载连接
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            int responseCode = conn.getResponseCode();
            // getLastModified gives 0 when the server sends no Last-Modified header.
            long lastModified = conn.getLastModified();
            String key = "" + ConnectConfig.getInstance().currentSsid.hashCode();
            long savedTime = SettingsPrefs.getLong(key);
            new StringBuilder().append("savedVaule=").append(savedTime).append(",lastModified=").append(lastModified);
            // 检查是否需要重新下载
            if (savedTime == lastModified && FileUtils.fileExists(this.zipPath)) {
                return false;
            }
            // Any status other than 200 leaves inputStream null and returns false without touching
            // the old zip.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            }
            if (inputStream == null) {
                return false;
            }
            File file = new File(this.zipPath);
            // The old zip is removed so the new one is written from scratch, and parent folders
            // are made if needed.
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            // Copies in 16 KB chunks, flushing after each write.
            byte[] buffer = new byte[16384];
            while (true) {
                int readLength = inputStream.read(buffer);
                if (readLength == -1) {
                    break;
                }
                fos.write(buffer, 0, readLength);
                fos.flush();
            }
            fos.flush();
            // The server time is saved only after the whole body has been written.
            SettingsPrefs.putLong("" + ConnectConfig.getInstance().currentSsid.hashCode(), lastModified);
            // 删除旧的解压标记，以便重新解压
            if (this.serverFile.exists()) {
                this.serverFile.delete();
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly((Closeable) fos);
        }
    }

    @Override
    public final boolean isExpired() {
        // True once the marker exists, meaning the resources have been unpacked.
        return this.serverFile.exists();
    }

    @Override
    public final boolean isRunning() {
        // 下载ZIP文件
        downloadZip(ConnectConfig.getInstance().currentSsid);
        // The download result is ignored, unzipping depends only on the marker, and the method
        // returns true even if both steps fail.
        try {
            // 检查并解压
            if (!this.serverFile.exists()) {
                FileUtils.unzipFile(this.zipPath, this.serverDir);
                // The marker is created only after unzipFile returns, so a failed unzip is tried
                // again on the next call.
                this.serverFile.createNewFile();
            }
        } catch (Exception e) {
            // 异常不处理
        }
        return true;
    }
}
