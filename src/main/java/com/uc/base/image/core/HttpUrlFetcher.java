/*
 * Downloads an image body over HttpURLConnection, following redirects itself, and reports timing,
 * status and content details to an optional StatsListener. loadData drives fetchWithRedirects,
 * which stores the current connection, the response stream and the status or internal error code
 * in fields; loadData then reads those fields to fill the stats map. cleanup closes that stream
 * and disconnects the last connection, so it must run only after the stream has been consumed.
 */
package com.uc.base.image.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.uc.base.image.listener.StatsListener;
import com.uc.base.image.log.Log;
import com.uc.base.image.log.Loggers;
import com.uc.common.util.net.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class HttpUrlFetcher implements DataFetcher<InputStream> {
    /**
     * Shared by every instance made through the public constructor; it just calls
     * URL.openConnection.
     */
    static final ConnectionFactory defaultFactory = new DefaultConnectionFactory();
    private final ConnectionFactory connectionFactory;
    private volatile boolean cancelled;
    private HttpURLConnection connection;
    private final GlideUrl glideUrl;
    private InputStream stream;
    /**
     * Fixed at 25000 ms and applied to both connect and read on every hop.
     */
    private final int timeoutMs;
    private Options options;
    /**
     * Holds either the last HTTP status as text or one of the negative internal codes set here;
     * stays null if the connection fails before any status is read.
     */
    private String errorCode;
    private String errorMessage;
    private String contentType;
    private long contentLength;

    public HttpUrlFetcher(GlideUrl url, Options options) {
        this(url, defaultFactory, options);
    }

    private HttpUrlFetcher(GlideUrl url, ConnectionFactory connectionFactory, Options options) {
        this.glideUrl = url;
        this.timeoutMs = 25000;
        this.connectionFactory = connectionFactory;
        this.options = options;
    }

    @Override
    public final void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        final Map<String, String> extras = new HashMap<>();
        extras.put("url", this.glideUrl.toStringUrl());
        extras.put("net_tp", "1");
        extras.put("ap", String.valueOf(NetworkUtil.getAccessPoint()));
        // Wi-Fi-only requests made off Wi-Fi fail with -10001 before any network access.
        if (ImageKeys.isWifiOnlyBlocked(this.options)) {
            this.errorCode = "-10001";
            extras.put("err_code", this.errorCode);
            Loggers.getSink();
            this.options.get(ImageKeys.EXTRAS);
            callback.onLoadFailed(ImageKeys.createWifiOnlyException());
            return;
        }
        long startTime = SystemClock.uptimeMillis();
        InputStream fetched;
        try {
            fetched = fetchWithRedirects(this.glideUrl.toURL(), 0, null, this.glideUrl.getHeaders());
        } catch (IOException e) {
            this.errorMessage = e.getMessage();
            // err_code can be null here, for example when openConnection throws; HashMap accepts
            // null values.
            extras.put("err_code", this.errorCode);
            extras.put("err_msg", this.errorMessage);
            extras.put("content_type", this.contentType);
            Loggers.getSink();
            this.options.get(ImageKeys.EXTRAS);
            Log.info("Failed to load data for url", e);
            callback.onLoadFailed(e);
            return;
        }
        // Holds the elapsed milliseconds from before the first connection until the stream was
        // returned.
        long endTime = SystemClock.uptimeMillis() - startTime;
        Log.verbose("Finished http url fetcher fetch in " + endTime + " ms and loaded " + fetched);
        extras.put("err_code", this.errorCode);
        extras.put("content_type", this.contentType);
        extras.put("streamtm", String.valueOf(endTime));
        extras.put("length", String.valueOf(this.contentLength));
        Loggers.getSink();
        this.options.get(ImageKeys.EXTRAS);
        if (this.options != null) {
            final StatsListener statListener = this.options.get(ImageKeys.NET_FETCHER_STAT);
            if (statListener != null) {
                // The listener runs on the main thread; extras is final, so the posted task can
                // read it after this method returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public final void run() {
                        statListener.collectStats(extras);
                    }
                });
                // Clearing the option after posting means a later fetch with the same Options does
                // not report to this listener again.
                this.options.set(ImageKeys.NET_FETCHER_STAT, null);
            }
        }
        // fetched is null when the fetch was cancelled after connecting, and that null is still
        // passed to onDataReady.
        callback.onDataReady(fetched);
    }

    private InputStream fetchWithRedirects(URL url, int redirects, URL lastUrl, Map<String, String> headers) throws IOException {
        // The first call has redirects 0, so the original request plus four redirects are opened;
        // a fifth Location reaches here with 5 and fails with -10002.
        if (redirects >= 5) {
            this.errorCode = "-10002";
            throw new HttpException("Too many (> 5) redirects!", Integer.parseInt(this.errorCode));
        }
        if (lastUrl != null) {
            try {
                // Only the URL just left is compared, catching a page that redirects to itself;
                // longer cycles end at the redirect limit.
                if (url.toURI().equals(lastUrl.toURI())) {
                    this.errorCode = "-10006";
                    throw new HttpException("In re-direct loop", Integer.parseInt(this.errorCode));
                }
            } catch (URISyntaxException e) {
                // URLs that cannot be compared skip the loop check.
            }
        }
        this.connection = this.connectionFactory.openConnection(url);
        // The same headers are sent on every hop, including to a redirect target on another host.
        for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
            this.connection.addRequestProperty(headerEntry.getKey(), headerEntry.getValue());
        }
        this.connection.setConnectTimeout(this.timeoutMs);
        this.connection.setReadTimeout(this.timeoutMs);
        this.connection.setUseCaches(false);
        this.connection.setDoInput(true);
        // This method follows redirects itself so that each hop passes the count and loop checks.
        this.connection.setInstanceFollowRedirects(false);
        this.connection.connect();
        // Cancellation is checked only here, after connect returns; a blocked connect or read is
        // not interrupted, and the open connection is left for cleanup.
        if (this.cancelled) {
            this.errorCode = "-10005";
            return null;
        }
        int statusCode = this.connection.getResponseCode();
        this.contentType = this.connection.getContentType();
        this.contentLength = (long) this.connection.getContentLength();
        this.errorCode = String.valueOf(statusCode);
        Log.info("url: " + url + ", statusCode: " + statusCode + ", length: " + this.contentLength + ", contentType: " + this.contentType);
        if (statusCode / 100 == 2) {
            HttpURLConnection connection = this.connection;
            // With no content encoding the stream is wrapped to check the body against the
            // declared length; an encoded body such as gzip is returned as is, since its declared
            // length counts encoded bytes.
            if (TextUtils.isEmpty(connection.getContentEncoding())) {
                this.stream = ContentLengthInputStream.obtain(connection.getInputStream(), connection.getContentLength());
            } else {
                Log.info("Got non empty content encoding: " + connection.getContentEncoding());
                this.stream = connection.getInputStream();
            }
            return this.stream;
        } else if (statusCode / 100 != 3) {
            // -1 means no valid HTTP status was read; other codes, such as 404, become an
            // HttpException with the server's message and that code.
            if (statusCode == -1) {
                throw new HttpException(statusCode);
            }
            throw new HttpException(this.connection.getResponseMessage(), statusCode);
        } else {
            String redirectUrlString = this.connection.getHeaderField("Location");
            if (TextUtils.isEmpty(redirectUrlString)) {
                this.errorCode = "-10004";
                throw new HttpException("Received empty or null redirect url", Integer.parseInt(this.errorCode));
            }
            // Each hop's connection is closed before the next opens, so only the last one is left
            // for cleanup.
            this.connection.disconnect();
            return fetchWithRedirects(new URL(url, redirectUrlString), redirects + 1, url, headers);
        }
    }

    @Override
    public final void cleanup() {
        if (this.stream != null) {
            try {
                this.stream.close();
            } catch (IOException e) {
            }
        }
        if (this.connection != null) {
            this.connection.disconnect();
        }
    }

    @Override
    public final void cancel() {
        this.cancelled = true;
    }

    @Override
    public final Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public final DataSource getDataSource() {
        return DataSource.REMOTE;
    }


    /**
     * Hook for opening connections; only the private constructor accepts one.
     */
    interface ConnectionFactory {
        HttpURLConnection openConnection(URL url) throws IOException;
    }

    static final class DefaultConnectionFactory implements ConnectionFactory {
        DefaultConnectionFactory() {
        }

        @Override
        public final HttpURLConnection openConnection(URL url) throws IOException {
            return (HttpURLConnection) url.openConnection();
        }
    }
}
