/*
 * Holds one HTTP request read from a socket: the server fills method, uri, protocol and headers,
 * and getQueryParams turns the query part of uri into a map of URL-decoded values.
 */
package com.dravavel.shareit.api.server;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class HttpRequest {
    String   protocol;
    String   method;
    String   uri;
    Map<String, String> headers;
    InputStream     input;

    private String host;
    private int    port;

    private Map<String, String> params = new HashMap<String, String>();

    public HttpRequest(InputStream in, String host, int port) {
        this.headers = new HashMap<String, String>();
        this.input = in;

        this.host = host;
        this.port = port;
    }

    /**
     * Replaces a missing uri with "/" and stores it, so later calls see the same value.
     */
    public final String getPath() {
        if(uri ==null){
            uri = "/";
        }
        return uri;
    }

    /**
     * Returns null when the path has no '?' or nothing after it; keys are not decoded and a
     * repeated key keeps its last value.
     */
    public final Map<String, String> getQueryParams() {
        String url = getPath();
        final int questionMarkIndex = url.indexOf('?');
        String query = null;
        if (questionMarkIndex >= 0) {
            query = url.substring(questionMarkIndex + 1);
        }
        if (query == null || query.length() == 0) {
            return null;
        }

        String[] params = query.split("&");
        if (params.length == 0) {
            return null;
        }

        Map<String, String> getDatas = new HashMap<String, String>();

        String originKey = null;
        for (int i = 0; i < params.length; i++) {
            String str = params[i];
            String[] keyValue = str.split("=");
            // Only pieces with exactly one '=' start a new pair; any other piece, such as "b" in
            // "name=a&b", is appended undecoded to the previous value, giving "a&b", or dropped if
            // no pair came before it.
            if (keyValue.length == 2) {
                //key=value
                try {
                    // If decoding fails the raw value is stored.
                    keyValue[1] = URLDecoder.decode(keyValue[1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    new StringBuilder("param decode failed, ").append(e.getMessage());
                }
                getDatas.put(keyValue[0], keyValue[1]);
                originKey = keyValue[0];
            } else if (originKey != null) {
                //value included '&'
                String value = getDatas.get(originKey);
                value = value + "&" + str;
                getDatas.put(originKey, value);
            }
        }
        return getDatas;
    }
}
