/*
 * Process-wide holder for connection state shared between components: the current IP and SSID, a
 * shared name, an enabled flag, and a Provider. Through the Provider the host app supplies
 * thumbnails, icon names, and app, file, media and document lists, and receives callbacks for
 * device selection, file selection, deletion and refresh.
 */
package com.dorrorex.connect;

import android.graphics.Bitmap;

import com.dorrorex.bean.AppBean;
import com.dorrorex.bean.DeviceInfo;
import com.dorrorex.bean.GroupBean;
import com.dorrorex.bean.TransportBean;

import java.io.File;
import java.util.List;

public final class ConnectConfig {
    private static final ConnectConfig instance = new ConnectConfig();
    public static boolean enabled = true;
    public static String sharedName;
    public String currentIp;
    public String currentSsid;
    /**
     * Nothing here assigns it, so it stays null until the host app sets it.
     */
    public Provider provider;

    public interface Provider {
        Bitmap loadThumbnail(String str);

        String getIconName(int i);

        List<GroupBean> getAppList();

        List<AppBean> getFileList(boolean z);

        void onDeviceSelected(DeviceInfo deviceInfo);

        void onFileSelected(File file);

        List<TransportBean> getMediaList();

        void deleteFile(String filePath);

        List<TransportBean> getMediaListByPath(String filePath);

        List<TransportBean> getDocumentList();

        void refreshList();
    }

    private ConnectConfig() {
    }

    public static ConnectConfig getInstance() {
        return instance;
    }
}
