package com.dorrorex.server.core.handler;

import android.graphics.Bitmap;

import com.dorrorex.cache.BitmapCache;
import com.dorrorex.connect.ConnectConfig;
import com.dorrorex.http.handler.Reserved;
import com.dorrorex.server.http.HttpServer;
import com.dorrorex.thumb.ThumbnailCache;
import com.dorrorex.util.BitmapUtils;
import com.dorrorex.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.util.Map;

/**
 * Serves thumbnails for apps, images, music and video.
 */
public final class ResourceRouteHandler implements RouteHandler {

  @Override
  public HttpServer.Response handle(final HttpServer.Session req_, final Map<String, String> itemMap_) {
    Reserved resolver_ = new Reserved();
    String type_ = itemMap_.get("type");
    String filePath_ = itemMap_.get("path");
    int mid_ = StringUtils.toInt(itemMap_.get("mid"));
    int w_ = StringUtils.toInt(itemMap_.get("w"));
    int h_ = StringUtils.toInt(itemMap_.get("h"));
    int ow_ = StringUtils.toInt(itemMap_.get("ow"));
    int oh_ = StringUtils.toInt(itemMap_.get("oh"));
    ByteArrayInputStream resourceStream_ = null;
    Bitmap resource_ = null;
    if ("app".equals(type_)) {
      resource_ = ThumbnailCache.getThumbnail(6, filePath_, -1);
    } else if ("image".equals(type_)) {
      if (w_ != 0 && h_ != 0 && ow_ != 0 && oh_ != 0) {
        if (ow_ < oh_) {
          h_ = (int)((w_ * 1.0f / ow_) * oh_);
        } else if (oh_ < ow_) {
          w_ = (int)((h_ * 1.0f / oh_) * ow_);
        }
      } else {
        w_ = h_ = -1;
      }
      resource_ = ThumbnailCache.getThumbnailSized(5, filePath_, mid_, w_, h_);
    } else if ("music".equals(type_)) {
      resource_ = BitmapCache.get(filePath_);
      if (resource_ == null) {
        resource_ = ThumbnailCache.loadThumbnailById(mid_);
        if (resource_ != null) {
          BitmapCache.put(filePath_, resource_);
        }
      }
    } else if ("video".equals(type_)) {
      resource_ = ThumbnailCache.getThumbnail(2, filePath_, mid_);
    }
    if (resource_ == null) {
      resource_ = ConnectConfig.getInstance().provider.loadThumbnail(type_);
    }
    if (resource_ != null) {
      byte[] bytes_ = BitmapUtils.toPngBytes(resource_);
      resourceStream_ = new ByteArrayInputStream(bytes_);
    }

    // Respond NOT_FOUND when no image could be produced.
    HttpServer.Response.Status status_ = (resourceStream_ == null)
        ? HttpServer.Response.Status.NOT_FOUND : HttpServer.Response.Status.OK;
    return new HttpServer.Response(status_, "image/*",
                                      resourceStream_);
  }
}
