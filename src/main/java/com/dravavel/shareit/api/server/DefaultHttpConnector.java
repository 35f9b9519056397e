package com.dravavel.shareit.api.server;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnection-backed connector. send() on the request ends its connection.
 */
public final class DefaultHttpConnector implements HttpConnector {

    @Override
    public RangeRequest resolve(String uri) {
        return new UrlRequest(uri);
    }

    @Override
    public ResponseBody request(RangeRequest request) throws IOException {
        final UrlRequest rq = (UrlRequest) request;
        final HttpURLConnection connection =
                (HttpURLConnection) new URL(rq.uri).openConnection(Proxy.NO_PROXY);
        rq.connection = connection;
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (rq.rangeStart >= 0) {
            connection.setRequestProperty("Range", "bytes=" + rq.rangeStart + "-"
                    + (rq.rangeEnd >= 0 ? String.valueOf(rq.rangeEnd) : ""));
        }
        for (Pair<String, String> header : rq.headers) {
            connection.setRequestProperty(header.first, header.second);
        }
        final int status = connection.getResponseCode();
        ResponseBody body = new ResponseBody() {
            @Override
            public InputStream getStream() {
                try {
                    return connection.getInputStream();
                } catch (IOException e) {
                    return connection.getErrorStream();
                }
            }

            @Override
            public int getStatusCode() {
                return status;
            }

            @Override
            public long getLength() {
                return connection.getContentLengthLong();
            }
        };
        body.headers = new HashMap<>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() != null && !field.getValue().isEmpty()) {
                body.headers.put(field.getKey(), field.getValue().get(0));
            }
        }
        return body;
    }

    static final class UrlRequest extends RangeRequest {
        final String uri;
        HttpURLConnection connection;

        UrlRequest(String uri) {
            this.uri = uri;
        }

        @Override
        public void send() {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
