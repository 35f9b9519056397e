// Stand-in for UC's base-core request SDK (not available): the configuration the app fills in;
// the cipher interface that the app implements.
package com.uc.base.core.crypto.cipher;

public interface DataCipher {
    byte[] decrypt(byte[] data);

    EncryptedData encrypt(byte[] data);
}
