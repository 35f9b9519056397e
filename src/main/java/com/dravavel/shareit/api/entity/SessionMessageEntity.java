package com.dravavel.shareit.api.entity;

import com.b.a.a_2;

/**
 * ContentsSessionEntity holds one as sessionMessage beside its own message string.
 */
public class SessionMessageEntity {
    public String sid;
    public int count;
    public int size;

    public String toJSONString() {
        return a_2.a(this);
    }
}
