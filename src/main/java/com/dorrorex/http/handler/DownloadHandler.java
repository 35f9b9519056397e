/*
 * Serves file and folder downloads for the HTTP server and reports their progress.
 * createFileResponse either streams a plain file or, for a folder, returns a FileResponse that
 * zips the folder into the body, and either way it attaches this handler as the response's
 * streamHandler. FileResponse calls the hooks in order: openRange builds a FileBean and announces
 * it, writeRange reports progress for each zipped chunk, then finish runs on success or release
 * runs if sending throws. The FileBean returned by openRange is the handle passed back into each
 * later hook.
 */
package com.dorrorex.http.handler;

import com.dorrorex.bean.FileBean;
import com.dorrorex.config.EventBus;
import com.dorrorex.server.http.HttpServer;
import com.dorrorex.server.core.StreamHandler;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;
import com.dorrorex.transport.TransferIntents;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.UUID;

/**
 * 下载处理器
 * 处理文件下载请求
 */
public final class DownloadHandler implements StreamHandler {

    /**
     * 创建文件响应
     * @param params 请求参数
     * @return HTTP响应
     */
    public final HttpServer.Response createFileResponse(Map<String, String> params) {
        String filePath = params.get("path");
        String fileName = params.get("_fileName");

        // A missing or blank path answers with the not-found response before any File is made. A
        // path whose FileInputStream throws, such as a missing file, ends the same way in the
        // catch below.
        if (StringUtils.isBlank(filePath)) {
            return Responses.notFoundResponse();
        }

        try {
            File file = new File(filePath);
            HttpServer.Response response;
            // A folder gets a FileResponse that zips it while sending, while a plain file streams
            // straight from a FileInputStream.
            if (file.isDirectory()) {
                response = new FileResponse(HttpServer.Response.Status.OK,
                        "application/octet-stream", file);
            } else {
                response = new HttpServer.Response(HttpServer.Response.Status.OK, "application/octet-stream",
                        new FileInputStream(file));
            }
            // Marks the body as an attachment named by the _fileName parameter as given.
            response.addHeader("Content-Disposition", "attachment;filename=" + fileName);
            // Setting the handler lets FileResponse.sendBody call openRange, writeRange, finish
            // and release on this instance.
            response.streamHandler = this;
            return response;
        } catch (Exception e) {
            return Responses.notFoundResponse();
        }
    }

    @Override
    public final Object open(Map<String, String> params) {
        // Returns no handle; only openRange builds one.
        return null;
    }

    /**
     * Called before any bytes are sent to build the FileBean that every later hook receives.
     */
    @Override
    public final Object openRange(Map<String, String> params) {
        String fileTypeStr = params.get("type");
        String path = params.get("path");
        String fileName = params.get("_fileName");
        String uid = params.get("uid");
        String pkgid = params.get("pkgid");
        // The type parameter seeds the file category as a number, and the checks below can
        // override it.
        int typeValue = StringUtils.toInt(fileTypeStr);

        // A folder path always gets type 4, whatever the request said. For a file, a type of 0 is
        // replaced by the category FileUtils derives from the file name.
        if (new File(path).isDirectory()) {
            typeValue = 4;
        } else if (typeValue == 0) {
            typeValue = FileUtils.getCategoryType(fileName);
        }

        // The hash of a random UUID gives each download its own int id.
        FileBean bean = new FileBean(fileName, path, pkgid, typeValue, uid, UUID.randomUUID().hashCode());
        // For a folder, FileResponse overwrites this length with the folder size right after
        // openRange returns.
        bean.fileSizeValue = new File(path).length();
        bean.isMarked = true;
        // seekPosition holds the start time in milliseconds here.
        bean.seekPosition = System.currentTimeMillis();
        // Announces the new transfer before any bytes go out, so listeners see it ahead of the
        // first progress event.
        EventBus.getInstance().notifyFileStateChanged(true, bean, false);
        return bean;
    }

    @Override
    public final void sendHeaders(Object handler, Map<String, String> headers) {
    }

    @Override
    public final void sendRange(Object handler, long offset, long length) {
    }

    /**
     * handler must be the FileBean from openRange, since any other object fails the cast below.
     */
    @Override
    public final void writeRange(Object handler, long bytesSent, long totalBytes) {
        FileBean bean = (FileBean) handler;
        TransferIntents.updateSpeed(bean, bytesSent);
        // bytesSent is the running total, not a delta, and it is stored in lastModified as given.
        long elapsedTime = bytesSent;
        bean.lastModified = elapsedTime;
        // Progress is a float fraction, so 512 of 2048 bytes gives 0.25. Because the division is
        // done in float, a totalBytes of 0 yields Infinity or NaN instead of throwing.
        EventBus.getInstance().notifyProgressChanged(true, bean, (1.0f * elapsedTime) / totalBytes);
    }

    @Override
    public final void sendError(Object handler, int statusCode, String errorMessage) {
    }

    /**
     * Runs after zipping returns normally. It signals completion through notifyFileSelected, then
     * assembles a download stat from the file kind, size and suffix.
     */
    @Override
    public final void finish(Object handler) {
        FileBean bean = (FileBean) handler;
        EventBus.getInstance().notifyFileSelected(true, bean, false);
        String fileType = String.valueOf(bean.fileKind);
        String fileSize = String.valueOf(bean.fileSizeValue);
        String fileSuffix = FileUtils.getFileSuffix(bean.filePathValue, false);
        StatEvent.Builder builder = new StatEvent.Builder();
        builder.type = "";
        builder.action = "download";
        builder.addParam("filet", fileType)
                .addParam("size", fileSize)
                .addParam("", fileSuffix).build();
        StatReceiver.getInstance();
    }

    /**
     * Reports the transfer as finished with status 200 and no message; FileResponse calls this
     * when sending throws.
     */
    @Override
    public final void release(Object handler) {
        FileBean bean = (FileBean) handler;
        int statusCode = 200;
        String errorMessage = null;
        EventBus.getInstance().notifyFileFinished(true, bean, statusCode, errorMessage, false);
    }

    @Override
    public final void close(Object handler) {
    }

    /**
     * 文件夹响应
     * 将文件夹压缩后流式传输
     */
    final class FileResponse extends HttpServer.Response {
        /** 文件对象 */
        private File file;
        /** 文件传输信息 */
        Object fileBean;
        /** 已发送字节 */
        long sentBytes;

        /**
         * No input stream is given to the base response, because sendBody writes the body from the
         * folder itself.
         */
        public FileResponse(HttpServer.Response.IStatus status, String mimeType, File file) {
            super(status, mimeType, (InputStream) null);
            this.file = file;
        }

        @Override
        public final void sendBody(OutputStream outputStream, long contentLength, HttpServer.Session session) throws IOException {
            try {
                // A HEAD request gets headers only, so no zip is built and no hooks run.
                if (this.requestMethod != HttpServer.Method.HEAD) {
                    if (this.streamHandler != null) {
                        this.fileBean = this.streamHandler.openRange(session.getParams());
                        if (this.fileBean != null) {
                            // The folder size is measured before zipping so that each progress
                            // call has a fixed total to compare the bytes reported by zipFiles
                            // against.
                            final long totalSize = FileUtils.getFolderSize(this.file);
                            ((FileBean) this.fileBean).fileSizeValue = totalSize;
                            FileUtils.zipFiles(this.file, outputStream, new FileUtils.ProgressListener() {
                                @Override
                                public final void onProgress(int bytesCount) {
                                    // bytesCount covers one call only, so it is summed into
                                    // sentBytes to give writeRange a running total.
                                    FileResponse.this.sentBytes += (long) bytesCount;
                                    FileResponse.this.streamHandler.writeRange(FileResponse.this.fileBean,
                                            FileResponse.this.sentBytes, totalSize);
                                }
                            });
                        }
                    }
                    // finish runs only when openRange produced a bean and zipping returned without
                    // throwing.
                    if (this.streamHandler != null && this.fileBean != null) {
                        this.streamHandler.finish(this.fileBean);
                    }
                }
            } catch (Throwable e) {
                // On any failure the bean, if one was made, is passed to release before the error
                // is rethrown to the server.
                if (this.streamHandler != null && this.fileBean != null) {
                    this.streamHandler.release(this.fileBean);
                }
                throw e;
            }
        }

        /**
         * Left empty so that no Content-Length header is written, since the zipped length isn't
         * known until the stream ends.
         */
        @Override
        public final void sendContentLengthHeader(PrintWriter writer, Map<String, String> headers, long contentLength) {
        }
    }
}
