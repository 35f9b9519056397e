package com.ai.vshare.home.sharecenter.status.vmate.status.api;

import java.util.Map;

/**
 * Transport the caller must supply. StatusRepository throws until one is set.
 */
public interface NetworkClient {
    /**
     *
     * @param url 请求url
     * @param params 请求参数
     * @return 请求结果
     */
    String request(String url, Map<String, String> params);
}
