/*
 * Holds a download's url, directory and optional file name; only RequestHolder can create one.
 */
package com.dorrorex.network.download.task;

public final class DownloadRequest {

    public String url;
    public String directory;
    public String fileName;

    private DownloadRequest() {
    }

    public final static class RequestHolder {
        public DownloadRequest request = new DownloadRequest();
    }

}
