package com.dorrorex.server.http;

import com.dorrorex.server.core.ProgressListener;
import com.dorrorex.server.core.StreamHandler;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The embedded HTTP server of the PC share, built on NanoHTTPD. It adds what the handlers use
 * beyond NanoHTTPD: the upload and download progress hooks ({@link StreamHandler}), the folder
 * for uploaded temporary files ({@link #saveDir}) and the bind callback ({@link #listener}).
 */
public abstract class HttpServer extends NanoHTTPD {

  /** Default folder of uploaded temporary files. */
  public String saveDir;
  /** Told the port once bound ({@code onProgress}) or the error when binding fails. */
  public ProgressListener listener;

  public HttpServer(int port) {
    super(port);
  }

  public abstract Response serve(Session session);

  @Override
  public final NanoHTTPD.Response serve(IHTTPSession session) {
    Response response = serve((Session) session);
    if (response != null) {
      response.session = (Session) session;
    }
    return response;
  }

  @Override
  public void start() {
    try {
      super.start();
    } catch (IOException e) {
      if (listener != null) {
        listener.onError(e);
      }
      return;
    }
    if (listener != null) {
      listener.onProgress(getListeningPort());
    }
  }

  @Override
  protected ClientHandler createClientHandler(final Socket socket, final InputStream in) {
    return new ClientHandler(in, socket) {
      @Override
      public void run() {
        OutputStream out = null;
        TempFiles tempFiles = new TempFiles(saveDir);
        try {
          out = socket.getOutputStream();
          Session session = new Session(tempFiles, new CountingInputStream(in), out,
              socket.getInetAddress());
          while (!socket.isClosed()) {
            session.execute();
          }
        } catch (Exception e) {
          // the peer closed the connection or the keep-alive timed out
        } finally {
          tempFiles.clear();
          closeQuietly(out);
          closeQuietly(in);
          closeQuietly(socket);
          asyncRunner.closed(this);
        }
      }
    };
  }

  static void closeQuietly(Object closeable) {
    try {
      if (closeable instanceof java.io.Closeable) {
        ((java.io.Closeable) closeable).close();
      } else if (closeable instanceof Socket) {
        ((Socket) closeable).close();
      }
    } catch (IOException ignored) {
    }
  }

  /** One request on a connection. */
  public class Session extends HTTPSession {
    private final TempFiles tempFiles;
    private final CountingInputStream counter;
    private StreamHandler uploadHandler;

    Session(TempFiles tempFiles, CountingInputStream in, OutputStream out, InetAddress address) {
      super(tempFiles, in, out, address);
      this.tempFiles = tempFiles;
      this.counter = in;
    }

    @Override
    public void execute() throws IOException {
      uploadHandler = null;
      super.execute();
    }

    /** The query and form parameters, first value of each. */
    public Map<String, String> getParams() {
      return getParms();
    }

    public String getQueryString() {
      return getQueryParameterString();
    }

    public void setUploadHandler(StreamHandler handler) {
      this.uploadHandler = handler;
    }

    /**
     * Reads the body with uploaded files stored in tmpDir. The upload handler is told the start
     * ({@code open}), the bytes read ({@code sendRange}), the stored file under key "file"
     * ({@code sendHeaders}), a failure ({@code sendError}) or a broken connection ({@code close}).
     */
    public void parseBody(Map<String, String> files, String tmpDir)
        throws IOException, ResponseException {
      tempFiles.dir = tmpDir;
      if (uploadHandler == null) {
        parseBody(files);
        return;
      }
      final StreamHandler handler = uploadHandler;
      final Object stream = handler.open(getParams());
      final long total = getBodySize();
      counter.track(handler, stream, total);
      try {
        parseBody(files);
      } catch (IOException e) {
        handler.close(stream);
        throw e;
      } catch (ResponseException e) {
        handler.sendError(stream, -1, e.getMessage());
        throw e;
      } finally {
        counter.track(null, null, 0);
      }
      handler.sendRange(stream, total, total);
      for (Map.Entry<String, String> entry : new ArrayList<Map.Entry<String, String>>(files.entrySet())) {
        if (!"postData".equals(entry.getKey()) && !files.containsKey("file")) {
          files.put("file", entry.getValue());
        }
      }
      if (files.containsKey("file")) {
        handler.sendHeaders(stream, files);
      } else {
        handler.sendError(stream, -1, "no file");
      }
    }
  }

  /** Counts body bytes as they are read and reports them to the upload handler. */
  static final class CountingInputStream extends FilterInputStream {
    private StreamHandler handler;
    private Object stream;
    private long total;
    private long read;

    CountingInputStream(InputStream in) {
      super(in);
    }

    synchronized void track(StreamHandler handler, Object stream, long total) {
      this.handler = handler;
      this.stream = stream;
      this.total = total;
      this.read = 0;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      int n = super.read(b, off, len);
      if (n > 0 && handler != null) {
        read = Math.min(read + n, total);
        handler.sendRange(stream, read, total);
      }
      return n;
    }
  }

  /** Temporary files of one connection, in a folder that a request may choose. */
  static final class TempFiles implements TempFileManager {
    String dir;
    private final List<TempFile> files = new ArrayList<TempFile>();

    TempFiles(String dir) {
      this.dir = dir;
    }

    @Override
    public TempFile createTempFile(String hint) throws Exception {
      File folder = new File(dir != null ? dir : System.getProperty("java.io.tmpdir"));
      folder.mkdirs();
      TempFile file = new DefaultTempFile(folder);
      files.add(file);
      return file;
    }

    @Override
    public void clear() {
      for (TempFile file : files) {
        try {
          file.delete();
        } catch (Exception ignored) {
          // already renamed by the upload handler
        }
      }
      files.clear();
    }
  }

  /**
   * A response. With a {@link #streamHandler}, or in a subclass that writes its own body, the
   * body goes through {@link #sendBody} and the download progress is reported.
   */
  public static class Response extends NanoHTTPD.Response {
    public StreamHandler streamHandler;
    public Method requestMethod;
    Session session;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public Response(IStatus status, String mimeType, String text) {
      this(status, mimeType, bytes(text));
    }

    private Response(IStatus status, String mimeType, byte[] bytes) {
      super(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
    }

    public Response(IStatus status, String mimeType, InputStream data) {
      super(status, mimeType, data, available(data));
    }

    private static byte[] bytes(String text) {
      try {
        return text == null ? new byte[0] : text.getBytes("UTF-8");
      } catch (IOException e) {
        return new byte[0];
      }
    }

    private static long available(InputStream data) {
      try {
        return data == null ? 0 : data instanceof FileInputStream ? ((FileInputStream) data).getChannel().size() : data.available();
      } catch (IOException e) {
        return 0;
      }
    }

    @Override
    public void addHeader(String name, String value) {
      super.addHeader(name, value);
      headers.put(name, value);
    }

    @Override
    public void setRequestMethod(Method method) {
      super.setRequestMethod(method);
      this.requestMethod = method;
    }

    @Override
    protected void send(OutputStream out) {
      if (streamHandler == null && !overridesSendBody()) {
        super.send(out);
        return;
      }
      closeConnection(true);
      try {
        long pending = available(getData());
        PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out, "UTF-8")), false);
        pw.append("HTTP/1.1 ").append(getStatus().getDescription()).append(" \r\n");
        if (getMimeType() != null) {
          printHeader(pw, "Content-Type", getMimeType());
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
          printHeader(pw, entry.getKey(), entry.getValue());
        }
        printHeader(pw, "Connection", "close");
        sendContentLengthHeader(pw, headers, pending);
        pw.append("\r\n");
        pw.flush();
        sendBody(out, pending, session);
        out.flush();
      } catch (IOException e) {
        // the client went away
      } finally {
        closeQuietly(getData());
      }
    }

    private boolean overridesSendBody() {
      try {
        return getClass().getMethod("sendBody", OutputStream.class, long.class, Session.class)
            .getDeclaringClass() != Response.class;
      } catch (NoSuchMethodException e) {
        return false;
      }
    }

    public void sendContentLengthHeader(PrintWriter writer, Map<String, String> headers, long contentLength) {
      printHeader(writer, "Content-Length", String.valueOf(contentLength));
    }

    /** Writes the data, telling the stream handler the bytes sent. */
    public void sendBody(OutputStream out, long contentLength, Session session) throws IOException {
      if (requestMethod == Method.HEAD) {
        return;
      }
      Object stream = streamHandler.openRange(session.getParams());
      long sent = 0;
      byte[] buffer = new byte[16 * 1024];
      try {
        InputStream data = getData();
        int n;
        while (sent < contentLength && (n = data.read(buffer)) != -1) {
          out.write(buffer, 0, n);
          sent += n;
          streamHandler.writeRange(stream, sent, contentLength);
        }
      } catch (IOException e) {
        streamHandler.release(stream);
        throw e;
      }
      streamHandler.finish(stream);
    }
  }
}
