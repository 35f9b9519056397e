// Stand-in for UC's base-core request SDK (not available): the configuration the app fills in;
// makes the cipher for request data.
package com.uc.base.core.crypto.cipher;

public interface CipherProvider {
    DataCipher createCipher();
}
