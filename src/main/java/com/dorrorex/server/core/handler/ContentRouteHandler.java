package com.dorrorex.server.core.handler;

import android.os.Build;

import com.dorrorex.bean.AppBean;
import com.dorrorex.bean.DocGroupBean;
import com.dorrorex.bean.FileTransportBean;
import com.dorrorex.bean.GroupBean;
import com.dorrorex.bean.PicCategoryBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.config.TransferManager;
import com.dorrorex.connect.ConnectConfig;
import com.dorrorex.http.handler.FileListProvider;
import com.dorrorex.http.handler.GroupComparator;
import com.dorrorex.http.handler.Responses;
import com.dorrorex.server.http.HttpServer;
import com.dorrorex.protocol.bean.AppInfo;
import com.dorrorex.protocol.bean.AppListResponse;
import com.dorrorex.protocol.bean.FolderListResponse;
import com.dorrorex.protocol.bean.ImageInfo;
import com.dorrorex.protocol.bean.MusicInfo;
import com.dorrorex.protocol.bean.MusicListResponse;
import com.dorrorex.protocol.bean.StorageInfo;
import com.dorrorex.protocol.bean.VideoInfo;
import com.dorrorex.protocol.bean.VideoListResponse;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.MediaStoreHelper;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Handles content requests for different file types.
 * <p>
 * Processes requests for music, video, apps, images, files and phone info,
 * using ConnectConfig to retrieve the appropriate content data.
 */
public final class ContentRouteHandler implements RouteHandler {

  @Override
  public HttpServer.Response handle(final HttpServer.Session req_, final Map<String, String> itemMap_) {
    FileListProvider provider_ = new FileListProvider();
    String type_ = itemMap_.get("type");
    String response_ = "";
    if ("music_list".equals(type_)) {
      List<TransportBean> beans_ = ConnectConfig.getInstance().provider.getDocumentList();
      MusicListResponse info_ = new MusicListResponse();
      info_.type = "music_list";
      info_.state = Responses.okResult;
      info_.pathLabel = provider_.resolvePath(2);
      for (TransportBean b : beans_) {
        DocGroupBean t = (DocGroupBean) b;
        MusicInfo create_ = new MusicInfo();
        create_.type = "music";
        create_.name = t.nameKey;
        create_.time = FileUtils.formatDuration(t.modifyTime);
        create_.artist = t.titleA;
        create_.format = t.groupKey;
        create_.path = t.filePath;
        create_.size = t.fileSizeText;
        create_.lsize = t.fileSize;
        create_.album = t.titleB;
        create_.mid = t.groupCount;
        info_.files.add(create_);
      }
      info_.state = Responses.okResult;
      response_ = info_.toString();
    } else if ("video_list".equals(type_)) {
      List<TransportBean> beans_ = ConnectConfig.getInstance().provider.getMediaList();
      VideoListResponse info_ = new VideoListResponse();
      info_.type = "video_list";
      info_.state = Responses.okResult;
      info_.pathLabel = provider_.resolvePath(2);
      for (TransportBean b : beans_) {
        FileTransportBean t = (FileTransportBean) b;
        VideoInfo create_ = new VideoInfo();
        create_.type = "video";
        create_.name = t.nameKey;
        create_.time = FileUtils.formatDuration(t.modifyTime);
        create_.format = t.groupKey;
        create_.path = t.filePath;
        create_.size = t.fileSizeText;
        create_.lsize = t.fileSize;
        create_.width = "180";
        create_.height = "180";
        create_.mid = t.status;
        info_.files.add(create_);
      }
      info_.state = Responses.okResult;
      response_ = info_.toString();
    } else if ("app_list".equals(type_)) {
      String refresh_ = itemMap_.get("refresh");
      List<AppBean> beans_ = ConnectConfig.getInstance().provider.getFileList("true".equals(refresh_));
      AppListResponse info_ = new AppListResponse();
      info_.type = "app_list";
      info_.state = Responses.okResult;
      info_.pathLabel = provider_.resolvePath(6);
      for (AppBean b : beans_) {
        AppInfo create_ = new AppInfo();
        create_.type = "app";
        create_.name = b.nameKey;
        create_.path = b.filePath;
        create_.size = b.fileSizeText;
        create_.pkg = b.packageName;
        create_.ver = b.versionName;
        create_.installTime = StringUtils.formatDate(b.fileSize2);
        create_.lsize = b.fileSize;
        info_.files.add(create_);
      }
      info_.state = Responses.okResult;
      response_ = info_.toString();
    } else if ("image_list".equals(type_)) {
      FolderListResponse info_ = new FolderListResponse();
      info_.type = itemMap_.get("list_type");
      String refresh_ = itemMap_.get("refresh");
      info_.state = Responses.okResult;
      String rootName_ =
          ConnectConfig.getInstance().provider.getIconName(2);
      info_.pathLabel = provider_.resolvePath(5);
      if ("folder_list".equals(info_.type)) {
        if ("true".equals(refresh_)) {
          ConnectConfig.getInstance().provider.refreshList();
        }
        List<GroupBean> beans_ = ConnectConfig.getInstance().provider.getAppList();
        String imageFolder_ =
            ConnectConfig.getInstance().provider.getIconName(2);
        Collections.sort(beans_, new GroupComparator(provider_, imageFolder_));
        for (GroupBean t : beans_) {
          if (t.children == null || t.children.size() == 0) {
            continue;
          }
          PicCategoryBean b = (PicCategoryBean) t.children.get(0);
          ImageInfo create_ = new ImageInfo();
          create_.name = t.nameKey;
          create_.path = t.children.get(0).filePath;
          if (!StringUtils.isBlank(create_.path)) {
            create_.path = new File(create_.path).getParent();
          } else {
            // fall back to the image folder under the save path
            create_.path = TransferManager.getInstance().getSavePath() + File.separator + FileUtils.getCategoryFolderName(5);
          }
          create_.folder = String.valueOf(t.rawId);
          create_.size = String.valueOf(t.children.size());
          create_.mid = b.rawId;
          create_.icon = b.filePath;
          create_.width = b.picCount;
          create_.height = b.picFlag;
          info_.files.add(create_);
        }
        String path_ = itemMap_.get("path");
        info_.newIndex = FileListProvider.indexOfPath(path_, info_.files);
      } else {
        info_.folderId = itemMap_.get("folder_id");
        GroupBean galleryFolder_ = FileListProvider.findStorage(info_.folderId);
        if (galleryFolder_ != null && galleryFolder_.children != null && galleryFolder_.children
            .size() != 0) {
          for (PicCategoryBean folder : MediaStoreHelper.buildGroupedList(
              (List<PicCategoryBean>) (List) galleryFolder_.children, galleryFolder_.nameKey, galleryFolder_.rawId)) {
            if (folder.fileType == 4 || !StringUtils.isNotBlank(folder.filePath)) {
              continue;
            }
            ImageInfo create_ = new ImageInfo();
            if (rootName_.equals(galleryFolder_.nameKey)) {
              create_.gallery = rootName_;
              create_.folder = rootName_;
            } else {
              create_.gallery = "Pictures";
              create_.folder = galleryFolder_.nameKey;
            }
            create_.format = folder.groupKey;
            create_.name = folder.nameKey;
            create_.path = folder.filePath;
            create_.size = folder.fileSizeText;
            create_.date = folder.picCategoryId;
            create_.dateAdded = StringUtils.formatDate(folder.timestamp);
            create_.width = folder.picCount;
            create_.height = folder.picFlag;
            create_.mid = folder.rawId;
            create_.lsize = folder.fileSize;
            info_.files.add(create_);
          }
        }
      }
      info_.state = Responses.okResult;
      response_ = info_.toString();
    } else if ("file_list".equals(type_)) {
      response_ = provider_.buildFileList(itemMap_);
    } else if ("phone_info".equals(type_)) {
      StorageInfo info_ = new StorageInfo();
      info_.state = Responses.okResult;
      long total_ = CommonUtils.getExternalTotalSize();
      long avail_ = CommonUtils.getExternalAvailableSize();
      info_.model = Build.MODEL;
      info_.total = total_;
      info_.available = avail_;
      response_ = info_.toString();
    }
    return Responses.jsonResponse(response_);
  }
}
