// Stand-in for the Apollo player SDK's media service state (SDK not available): the version,
// build and playback state it was told, kept in memory.
package com.uc.apollo.media.service;

public final class MediaService {
    private static final MediaService instance = new MediaService();
    public String version;
    public String buildSeq;
    public int state;

    private MediaService() {
    }

    public static MediaService getInstance() {
        return instance;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setBuildSeq(String buildSeq) {
        this.buildSeq = buildSeq;
    }

    public void reportState(int state) {
        this.state = state;
    }
}
