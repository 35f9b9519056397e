/*
 * Adapts XorCipher to DataCipher: both directions use the key table chosen by the inherited
 * keyLevel, which starts at 3, and encrypt tags its output with that level.
 */
package com.ai.vshare.home.sharecenter.status.config;

import com.uc.base.core.crypto.cipher.DataCipher;
import com.uc.base.core.crypto.cipher.EncryptedData;

public final class KeyedCipher extends XorCipher implements DataCipher {
    private KeyedCipher() {
    }

    public KeyedCipher(byte unused) {
        this();
    }

    @Override
    public final byte[] decrypt(byte[] data) {
        return unmask(data, keysForLevel(keyLevel));
    }

    @Override
    public final EncryptedData encrypt(byte[] data) {
        return EncryptedData.create(mask(data, keysForLevel(keyLevel)), keyLevel);
    }
}
