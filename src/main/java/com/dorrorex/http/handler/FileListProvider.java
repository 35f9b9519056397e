/*
 * Builds the JSON file listings that the web page browses. The constructor pairs each selected
 * storage root with a display name: the first root gets getIconName(0) and every later one gets
 * getIconName(1). With no path, buildFileList returns those roots as folders; with a path, it
 * lists what the provider's getMediaListByPath returns. resolvePath uses the same pairs to rewrite
 * the save path for a category, and the static helpers look up a storage group by id and an image
 * by path.
 */
package com.dorrorex.http.handler;

import com.dorrorex.bean.GroupBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.config.TransferManager;
import com.dorrorex.connect.ConnectConfig;
import com.dorrorex.protocol.bean.FileGroupResponse;
import com.dorrorex.protocol.bean.FileItem;
import com.dorrorex.protocol.bean.ImageInfo;
import com.dorrorex.util.FileTreeHelper;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文件列表数据提供者
 */
public final class FileListProvider {
    /**
     * Each entry is {selected root path, mapped name}, kept in selection order, so earlier roots
     * win in resolvePath.
     */
    private List<String[]> pathMappings = new ArrayList<>();

    public FileListProvider() {
        List<String> selectedPaths = FileTreeHelper.getSelectedPaths();
        if (selectedPaths != null) {
            for (int i = 0; i < selectedPaths.size(); i++) {
                String targetPath = i == 0
                        ? ConnectConfig.getInstance().provider.getIconName(0)
                        : ConnectConfig.getInstance().provider.getIconName(1);
                pathMappings.add(new String[]{selectedPaths.get(i), targetPath});
            }
        }
    }

    /**
     * 获取映射后的路径
     */
    public final String resolvePath(int category) {
        String originalPath = TransferManager.getInstance().getSavePath()
                + File.separator
                + FileUtils.getCategoryFolderName(category);
        if (pathMappings != null) {
            for (String[] mapping : pathMappings) {
                // The first mapping whose root prefixes the path wins, and String.replace swaps
                // every occurrence of that root. For example, mapping {"/storage/emulated/0",
                // "Phone"} turns /storage/emulated/0/Save/Images into Phone/Save/Images.
                if (originalPath.startsWith(mapping[0])) {
                    return originalPath.replace(mapping[0], mapping[1]);
                }
            }
        }
        // With no matching root, the unmapped path comes back unchanged.
        return originalPath;
    }

    /**
     * 构建文件列表
     */
    public final String buildFileList(Map<String, String> queryParams) {
        String targetPath = queryParams.get("path");
        if (StringUtils.isBlank(targetPath)) {
            // 根目录
            FileGroupResponse response = new FileGroupResponse();
            response.type = "file_list";
            response.state = Responses.okResult;
            // With no selected roots, the answer is an ok listing with an empty file list.
            if (pathMappings == null || pathMappings.size() == 0) {
                return response.toString();
            }
            for (String[] mapping : pathMappings) {
                FileItem item = new FileItem();
                // Roots are listed as folders with subfolders and size 0; each item's path is the
                // real root and its name is the mapped name.
                item.type = "sdcard";
                item.path = mapping[0];
                item.name = mapping[1];
                item.size = "0";
                item.isFolder = "true";
                item.fileCount = 1;
                item.hasSub = true;
                response.files.add(item);
            }
            response.state = Responses.okResult;
            return response.toString();
        }

        // 子目录
        FileGroupResponse response = new FileGroupResponse();
        response.type = "file_list";
        response.state = Responses.okResult;
        List<TransportBean> files = ConnectConfig.getInstance().provider.getMediaListByPath(targetPath);
        for (TransportBean file : files) {
            FileItem item = new FileItem();
            item.type = "file";
            item.name = file.ownerName;
            item.path = file.filePath;
            // Size fields are filled only when isVisible is false, and isFolder is set from
            // isVisible, so items marked as folders carry no size.
            if (!file.isVisible) {
                item.size = file.fileSizeText;
                item.lsize = file.fileSize;
            }
            if (!StringUtils.isBlank(file.groupKey)) {
                item.format = file.groupKey.toUpperCase();
            }
            item.isFolder = String.valueOf(file.isVisible);
            item.time = StringUtils.formatDateTime(file.timestamp);
            // sequence becomes the item's fileCount, and isHidden becomes its hasSub flag.
            item.fileCount = file.sequence;
            item.hasSub = file.isHidden;
            response.files.add(item);
        }
        response.state = Responses.okResult;
        return response.toString();
    }

    /**
     * 查找存储组
     */
    public static GroupBean findStorage(String storageId) {
        List<GroupBean> groups = ConnectConfig.getInstance().provider.getAppList();
        if (!StringUtils.isBlank(storageId)) {
            // The id is matched as an int against rawId; a blank id or no match gives null.
            int targetId = StringUtils.toInt(storageId);
            for (GroupBean group : groups) {
                if (targetId == group.rawId) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * 查找路径索引
     */
    public static int indexOfPath(String searchPath, List<ImageInfo> images) {
        if (!StringUtils.isBlank(searchPath)) {
            for (int i = 0; i < images.size(); i++) {
                ImageInfo info = images.get(i);
                // Compares the string form of each path, so a null path never matches. Returns the
                // index of the first match, or -1.
                if (searchPath.equals(info.path == null ? null : info.path.toString())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
