/*
 * Receives uploaded files over HTTP. handleUpload has the session parse a POST body into a temp
 * folder, and the StreamHandler callbacks then track each file. open builds a FileBean from the
 * request parameters and returns it as the handle that the other callbacks cast back. sendRange
 * reports progress, sendHeaders moves the temp file to a unique name and reports the outcome, and
 * sendError and close report the end. The first constructed instance reads the storage roots into
 * a shared static list, and resolveTempDir depends on that list.
 */
package com.dorrorex.http.handler;

import android.graphics.BitmapFactory;

import com.dorrorex.config.EventBus;
import com.dorrorex.config.TransferManager;
import com.dorrorex.connect.ConnectConfig;
import fi.iki.elonen.NanoHTTPD.Method;
import com.dorrorex.server.http.HttpServer.Response;
import com.dorrorex.server.http.HttpServer.Session;
import com.dorrorex.server.core.StreamHandler;
import com.dorrorex.bean.FileBean;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.transport.TransferIntents;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileTreeHelper;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.MediaStoreHelper;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UploadHandler implements StreamHandler {

  /**
   * 解析 POST 上传的请求体, 文件暂时保存在 Temp 目录中
   */
  public static Response handleUpload(Session session, Map<String, String> params) {
    Method method = session.getMethod();
    if (Method.POST.equals(method)) {
      try {
        String path = params.get("path");
        // Uploaded parts go under the temp directory chosen from path. A parse failure returns
        // failResult, while non-POST requests fall through to okResult.
        session.parseBody(new HashMap<String, String>(), resolveTempDir(path));
      } catch (Exception e) {
        return Responses.jsonResponse(Responses.failResult.toString());
      }
    }
    return Responses.jsonResponse(Responses.okResult.toString());
  }

  /**
   * 1, 若Path有值, 根据Path 判断文件所在的具体根目录
   * 2, 否则使用传输的临时目录
   *
   * @param path 文件路径
   */
  private static String resolveTempDir(String path) {
    String targetPath;
    // The first root in list order that path begins with wins. For example, path
    // /sdcard/Music/a.mp3 with root /sdcard gives /sdcard/.temp, which is created if missing. A
    // blank or unmatched path falls back to the transfer temp path.
    if (!StringUtils.isBlank(path)) {
      for (String root : storageRoots) {
        if (path.startsWith(root)) {
          String tempPath = root + File.separator + ".temp";
          File temp = new File(tempPath);
          if (!temp.exists()) {
            temp.mkdirs();
          }
          targetPath = tempPath;
          return targetPath;
        }
      }
    }

    targetPath = TransferManager.getInstance().getTempPath();
    return targetPath;
  }

  /**
   * Written once under the class lock and read by every instance; volatile so other threads see
   * the assigned list after the null check.
   */
  private static volatile List<String> storageRoots;

  public UploadHandler() {
    if (storageRoots == null) {
      synchronized (UploadHandler.class) {
        if (storageRoots == null) {
          storageRoots = FileTreeHelper.getSelectedPaths();
        }
      }
    }
  }

  @Override
  public final Object open(Map<String, String> params) {
    FileBean fileBean;

    // 正常上传消息
    String typeStr = params.get("type");
    String path = params.get("path");
    // Only the last path segment of the client's name is kept before it is appended to path.
    String fileName = baseName(params.get("_fileName"));
    String fileId = params.get("uid"); // 文件唯一标识
    String pkgId = params.get("pkgid");
    String fileSizeStr = params.get("_fileSize");

    int type = StringUtils.toInt(typeStr);
    // Without a path, the file goes to the save path's category folder for type; path then becomes
    // the full file path rather than a folder.
    if (StringUtils.isBlank(path)) {
      path = TransferManager.getInstance().getSavePath() + File.separator + FileUtils.getCategoryFolderName(type);
    }
    path += File.separator + fileName;

    // Type 0 means the kind is derived from the file name; any other type is used directly, and
    // the raw type is also kept in lineCount.
    int fileKind = type == 0 ? FileUtils.getCategoryType(fileName) : type;

    long fileSize = StringUtils.toLong(fileSizeStr);

    int notificationId = UUID.randomUUID().hashCode();
    fileBean = new FileBean(fileName, path, pkgId, fileKind, fileId, notificationId);
    fileBean.fileSizeValue = fileSize;
    fileBean.lineCount = type;

    fileBean.isMarked = true;
    fileBean.seekPosition = System.currentTimeMillis();
    EventBus.getInstance().notifyFileStateChanged(false, fileBean, false);

    return fileBean;
  }

  @Override
  public final void sendRange(Object nativeHandle, long current, long total) {
    FileBean fileBean = (FileBean) nativeHandle;
    // 计算速度等数值
    TransferIntents.updateSpeed(fileBean, current);
    // 更新当前已接收的字节数
    fileBean.lastModified = current;
    // The received count is capped at the declared size, so current 1500 with size 1000 stores
    // 1000, while progress still uses the uncapped current. A total of 0 makes the float division
    // give Infinity or NaN instead of throwing.
    if (fileBean.lastModified > fileBean.fileSizeValue) {
      fileBean.lastModified = fileBean.fileSizeValue;
    }
    // 更新传输进度
    float progress =  1f * current / total;
    EventBus.getInstance().notifyProgressChanged(false, fileBean, progress);
  }

  @Override
  public final void sendHeaders(Object nativeHandle, Map<String, String> params) {
    FileBean fileBean = (FileBean) nativeHandle;
    // 根据保存路径和文件名, 最终确定文件的存储路径
    String targetDir = new File(fileBean.filePathValue).getParent();
    String fileSuffix = FileUtils.getFileSuffix(fileBean.fileName, true);
    // The name may change to avoid an existing file, so filePathValue is rebuilt from the returned
    // name before the rename.
    fileBean.fileName = TransferIntents.uniqueFilePath(targetDir, fileBean.fileName, fileSuffix);
    String targetPath = targetDir + File.separator + fileBean.fileName;
    fileBean.isNew = true;
    fileBean.filePathValue = targetPath;

    // 将Temp文件重命名到目标路径
    String tempPath = params.get("file");
    File tempFile = new File(tempPath);
    int status = 0;
    // The temp file is moved only when its length equals the declared size. A mismatch gives 201,
    // a failed rename 202 and success 1000001.
    if (tempFile.length() == fileBean.fileSizeValue) {
      boolean ret = FileUtils.renameFile(tempPath, fileBean.filePathValue);
      if (ret) {
        new StringBuilder("rename file success:").append(fileBean.filePathValue);
        status = 1000001;
      } else {
        new StringBuilder("rename file fail, temp=").append(tempPath)
            .append(" : target=").append(fileBean.filePathValue);
        status = 202;
      }
    } else {
      status = 201;
    }

    // Type 6 uploads skip this stat; on success they instead have the file deleted through the
    // connect provider and log an install event.
    if (fileBean.lineCount != 6) {
      String fileKind = String.valueOf(fileBean.fileKind);
      String fileSize = String.valueOf(fileBean.fileSizeValue);
      String fileType = FileUtils.getFileSuffix(fileBean.filePathValue, false);
      StatEvent.Builder builder = new StatEvent.Builder();
      builder.type = "c_pc";
      builder.action = "upload";
      builder.addParam("filet", fileKind)
          .addParam("size", fileSize)
          .addParam("suf", fileType)
          .build();
      StatReceiver.getInstance();
    }

    // 成功情况下, 需加入MediaStore
    if (status == 1000001) {
      if (fileBean.lineCount == 6) {
        ConnectConfig.getInstance().provider.deleteFile(fileBean.filePathValue);

        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "c_pc";
        builder.action = "install";
        builder.build();
        StatReceiver.getInstance();
      }

      EventBus.getInstance().notifyFileSelected(false, fileBean, false);

      int[] size = decodeImageSize(fileBean.filePathValue);
      MediaStoreHelper.insertAndScan(AppContext.appContext, new File(fileBean.filePathValue), size[0], size[1]);

      return;
    }

    EventBus.getInstance().notifyFileFinished(false, fileBean, status, null, false);
  }

  /**
   * 取文件名中最后一个路径分隔符之后的部分
   */
  private static String baseName(String fileName) {
    if (fileName == null) {
      return null;
    }
    // The later of the last forward slash or backslash wins, so C:\dir\a.txt gives a.txt. With
    // neither, index is -1 and the whole name is returned.
    int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
    return fileName.substring(index + 1);
  }

  /**
   * 解析图片的分辨率
   *
   * @param filePath 文件路径
   * @return 宽和高
   */
  private static int[] decodeImageSize(String filePath) {
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Only the bounds are decoded, so no pixel memory is allocated; any exception yields width
      // and height 0.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(filePath, options);
      return new int[]{options.outWidth, options.outHeight};
    } catch (Exception ignored) {
    }
    return new int[]{0, 0};
  }

  /**
   * 文件接收错误
   *
   * @param nativeHandle 文件操作句柄
   * @param status 文件传输状态: 1 上报为 204, -1 上报为 200, 其余原样上报
   */
  @Override
  public final void sendError(Object nativeHandle, int status, String reason) {
    FileBean fileBean = (FileBean) nativeHandle;
    if (status == 1) status = 204;
    else if (status == -1) status = 200;
    EventBus.getInstance().notifyFileFinished(false, fileBean, status, reason, false);
  }

  @Override
  public final void close(Object nativeHandle) {
    FileBean fileBean = (FileBean) nativeHandle;
    // Only the file id and the fixed value 2 are reported.
    EventBus.getInstance().notifyCountChanged(false, fileBean.fileId, 2);
  }

  @Override
  public final Object openRange(Map<String, String> headers) {
    return null;
  }

  @Override
  public final void finish(Object nativeHandle) {

  }

  @Override
  public final void writeRange(Object nativeHandle, long current, long total) {

  }

  @Override
  public final void release(Object nativeHandle) {

  }
}
