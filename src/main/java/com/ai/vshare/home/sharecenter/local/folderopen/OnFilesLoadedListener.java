package com.ai.vshare.home.sharecenter.local.folderopen;

import com.dorrorex.bean.TransportBean;

import java.util.List;
import java.util.Map;

/**
 * Receives a virtual folder's files grouped by category type (GroupHelper).
 */
public interface OnFilesLoadedListener {
    void onFilesLoaded(Map<Integer, List<TransportBean>> groups);
}
