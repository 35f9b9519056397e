// Stand-in for the common JsonUtils helper (not available): hands on to fastjson.
package com.common.json;

import com.alibaba.fastjson.JSON;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
