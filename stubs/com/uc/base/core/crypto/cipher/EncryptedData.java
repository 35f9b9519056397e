// Stand-in for UC's base-core request SDK (not available): the configuration the app fills in;
// encrypted bytes with the key level used.
package com.uc.base.core.crypto.cipher;

public final class EncryptedData {
    public final byte[] data;
    public final int keyLevel;

    private EncryptedData(byte[] data, int keyLevel) {
        this.data = data;
        this.keyLevel = keyLevel;
    }

    public static EncryptedData create(byte[] data, int keyLevel) {
        return new EncryptedData(data, keyLevel);
    }
}
