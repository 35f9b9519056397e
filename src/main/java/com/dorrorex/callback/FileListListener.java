package com.dorrorex.callback;

import com.dorrorex.bean.FileBean;

import java.util.List;

/**
 * File list callback.
 */
public interface FileListListener {
    /**
     * Overridden by the class which implement the interface.
     *
     * @param filelist list of file
     */
    void onFileListLoaded(List<FileBean> filelist);
}
