/*
 * Holds an IP and an ordered ports array as a value key, with hashing, equality and text built
 * from them; ports must have at least one element because hashCode and toString read ports[0].
 */
package com.dravavel.shareit.api.channel;

public final class SocketEndpoint {
    public String ip;
    public int[] ports;

    public SocketEndpoint(String ip, int[] ports) {
        this.ip = ip;
        this.ports = ports;
    }

    @Override
    public final int hashCode() {
        // Example: a null ip with ports {80, 81} gives (0 + 31) * 31 + 80 = 1041.
        return (((this.ip == null ? 0 : this.ip.hashCode()) + 31) * 31) + this.ports[0];
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SocketEndpoint socketEndpoint = (SocketEndpoint) obj;
        if (this.ip == null) {
            if (socketEndpoint.ip != null) {
                return false;
            }
        } else if (!this.ip.equals(socketEndpoint.ip)) {
            return false;
        }
        // Equal only when both ports arrays hold the same ports in the same order.
        return java.util.Arrays.equals(this.ports, socketEndpoint.ports);
    }

    @Override
    public final String toString() {
        // Only the first port is shown.
        return String.format("SocketEndpoint [ip=%s, port=%s]", new Object[]{this.ip, Integer.valueOf(this.ports[0])});
    }
}
