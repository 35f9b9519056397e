// Stand-in for the Apollo player SDK's DRM session (SDK and its DRM engine not available): no
// protected content is played; decrypt reports failure.
package com.uc.apollo.media.impl;

final class DrmSession {
    private DrmSession() {
    }

    static DrmSession create(byte[] drmData, String mimeType, MsePlayer player) {
        return new DrmSession();
    }

    boolean decrypt(byte[] payload) {
        return false;
    }

    void addInfo(byte[] data, String type, String[] keyIds, long pts) {
    }

    void queueData(byte[] data, long pts) {
    }

    void queuePair(byte[] encryptedData, byte[] clearData, long pts) {
    }

    void release() {
    }

    void start() {
    }

    void setChallengeResponse(boolean success, byte[] data) {
    }

    String getSessionId() {
        return null;
    }
}
