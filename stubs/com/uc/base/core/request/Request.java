// Stand-in for UC's base-core request SDK (not available): the configuration the app fills in;
// one request's source, key and flags.
package com.uc.base.core.request;

public final class Request {
    public final String source;
    public final String key;
    public final byte type;
    public final byte flags;

    private Request(String source, String key, byte type, byte flags) {
        this.source = source;
        this.key = key;
        this.type = type;
        this.flags = flags;
    }

    public static Request create(String source, String key, byte type, byte flags) {
        return new Request(source, key, type, flags);
    }
}
