/*
 * Holds a session id plus count and size ints; toJSONString uses fastjson defaults, so a null sid
 * is omitted.
 */
package com.dravavel.shareit.api.entity;

import com.alibaba.fastjson.JSON;

public class SessionMessageEntity {
    public String sid;
    public int count;
    public int size;

    public String toJSONString() {
        return JSON.toJSONString(this);
    }
}
