/*
 * A checked IOException subtype that carries only a detail message.
 */
package com.dravavel.shareit.api.error;

import java.io.IOException;

public final class ApiException extends IOException {

    public ApiException(String detailMessage) {
        super(detailMessage);
    }
}
