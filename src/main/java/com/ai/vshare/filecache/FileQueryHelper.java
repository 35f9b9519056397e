/*
 * Holds an eager singleton and a static helper that passes a path to FileTreeHelper.scanPath with
 * fixed flags, returning its TransportBean list.
 */
package com.ai.vshare.filecache;

import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.FileTreeHelper;

import java.util.ArrayList;

public final class FileQueryHelper {
    private static FileQueryHelper instance = new FileQueryHelper();
    public static synchronized FileQueryHelper getInstance() {
        return instance;
    }
    public static ArrayList<TransportBean> queryFiles(String path) {
        return FileTreeHelper.scanPath(path, true, true, false);
    }
}
