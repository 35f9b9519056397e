/*
 * Progress bean whose hash is always hashId, the random value from TransportBean's constructor,
 * rather than the source bean's cached hash.
 */
package com.dorrorex.bean;

public final class SimpleTransportBean extends ProgressBean {
    public String extraName;
    public int localHash;

    public int extraCount;

    public SimpleTransportBean(String name) {
        this.localHash = 0;
        this.extraName = name;
    }

    public SimpleTransportBean() {
    }

    @Override
    public final int getHashCode() {
        return hashId;
    }
}
