/*
 * Callback pair that receives each packet as it is queued to send and as it is received.
 */
package com.dorrorex.transport;

public interface MessageListener {
    void onSend(Packet2 packet);

    void onReceive(Packet2 packet);
}
