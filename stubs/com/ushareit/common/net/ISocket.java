// Stand-in for the ISocket interface of the peer-app STP transport SDK (not available): the
// members that StpServer calls, implemented over plain TCP by StpSocket.
package com.ushareit.common.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ISocket {
    int getPort();

    String getHost();

    void setSoLinger() throws IOException;

    void setKeepAlive() throws IOException;

    void setSoTimeout() throws IOException;

    boolean isConnected();

    boolean isClosed();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    void close() throws IOException;
}
