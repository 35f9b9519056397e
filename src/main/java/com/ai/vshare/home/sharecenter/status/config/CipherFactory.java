/*
 * Creates a fresh KeyedCipher on each createCipher call; KeyedCipher ignores the byte argument.
 */
package com.ai.vshare.home.sharecenter.status.config;

import com.uc.base.core.crypto.cipher.CipherProvider;
import com.uc.base.core.crypto.cipher.DataCipher;

public final class CipherFactory implements CipherProvider {
    @Override
    public final DataCipher createCipher() {
        return new KeyedCipher((byte) 0);
    }
}
