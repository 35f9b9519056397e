/*
 * Generic result wrapper: page number, page size and the parsed payload of type T.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.request;

public final class ResponseHolder {
    public static final class ApiResult<T> {
        public int page;
        public T data;

        public int pageSize;

    }
}
