/*
 * Collects request parameters in two maps, base for endpoint values and extra for common ones, and
 * leaves turning them into a request map to subclasses. create() always returns a UcParams already
 * filled with the common parameters, and buildQueryString joins both maps into a key-sorted string
 * used for signing.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class BaseParams {
    protected Map<String, String> baseParams  = new HashMap<>();
    protected Map<String, String> extraParams = new HashMap<>();


    public static BaseParams create() {
        UcParams baseParams = new UcParams();
        return baseParams.buildCommon();
    }

    public abstract Map<String, String> toParamMap();

    /**
     * Null or empty keys or values are ignored, so optional arguments never appear as blank
     * entries.
     */
    public final void addExtraParam(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        extraParams.put(key, value);
    }

    public final void addBaseParam(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        baseParams.put(key, value);
    }

    public final void addIntParam(String key, int value) {
        addBaseParam(key, String.valueOf(value));
    }

    public final String buildQueryString() {
        Set<String> keySet = baseParams.keySet();
        Set<String> extraSet = extraParams.keySet();
        if (extraSet == null && keySet == null) {
            return "";
        }
        List<String> keys = new ArrayList<String>();
        // The TreeSet merges keys present in both maps and sorts them, so the string does not
        // depend on insertion order.
        Set<String> allKey = new TreeSet<String>();
        allKey.addAll(extraSet);
        allKey.addAll(keySet);
        keys.addAll(allKey);

        Map<String, String> result = new HashMap<>();
        result.putAll(baseParams);
        // Extra is applied last, so on a shared key its value wins; e.g. base {page=1} and extra
        // {app=x} give "app=x&page=1".
        result.putAll(extraParams);
        return joinQueryString(keys, result);
    }

    private static String joinQueryString(List<String> keys, Map<String, String> params) {
        if (keys.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key);
            sb.append("=");
            sb.append(params.get(key));
            sb.append("&");
        }
        // Drops the final "&"; the empty check above ensures there is one to drop.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }


}
