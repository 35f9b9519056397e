/*
 * Runs one framed TCP connection to a peer and moves packets between the socket and two unbounded
 * queues. `serve` reads frames (header length, header, optional body of `bodyLen` bytes) on the
 * caller's thread into `receiveQueue`. It also starts a `MessageWriter` task that drains
 * `sendQueue` to the output stream and a `MessageReader` task that hands received packets to the
 * dispatcher singleton. The static `send` looks up or creates the channel through the dispatcher
 * and only enqueues, so packets wait in `sendQueue` until `serve` has started the writer. When
 * reading ends, both tasks are cancelled and the dispatcher removes and closes the channel keyed
 * by the peer's host address.
 */
package com.dorrorex.transport;

import com.dorrorex.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public final class MessageChannel {
    /**
     * Shared by every channel; each `serve` call parks two long-running tasks here, so each live
     * channel holds two pool threads.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private MessageListener listeners = MessageDispatcher.getInstance();
    private InputStream inputStream;
    private OutputStream outputStream;
    private final BlockingQueue<Packet2> receiveQueue = new LinkedBlockingQueue<Packet2>();
    private final BlockingQueue<Packet2> sendQueue = new LinkedBlockingQueue<Packet2>();
    private Socket socket;
    private String remoteAddress;

    /**
     * Delivers received packets on its own thread so slow listeners never stall the socket read
     * loop in `serve`.
     */
    final class MessageReader implements Runnable {
        @Override
        public final void run() {
            Thread.currentThread().setName("ReceiveMessageThread");
            try {
                while (!MessageChannel.this.socket.isClosed()) {
                    // `take` blocks, so the closed check is only re-run after a packet arrives;
                    // the loop normally ends when `serve` cancels this task and the interrupted
                    // `take` throws into the outer catch.
                    Packet2 packet = receiveQueue.take();
                    if (MessageChannel.this.listeners != null) {
                        try {
                            // Listener exceptions are dropped here so one failing listener does
                            // not end dispatch for the whole channel.
                            listeners.onReceive(packet);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
                // it's ok to stop dispatching packets.
            }
            sendQueue.size();
        }
    }

    final class MessageWriter implements Runnable {

        @Override
        public final void run() {
            Thread.currentThread().setName("WriteMessageThread");
            try {
                while (!MessageChannel.this.socket.isClosed()) {
                    Packet2 packet = sendQueue.take();
                    try {
                        OutputStream out = outputStream;
                        if (packet != null) {
                            // Header first, then the body only when the header's `bodyLen` is
                            // positive, mirroring the read order in `serve`.
                            TransportMessage.send(out, packet.header);
                            if (packet.getInt("bodyLen") > 0) {
                                out.write(packet.body);
                            }
                        }
                    } catch (Exception e) {
                        // A failed write closes the streams and socket, which ends this loop and
                        // makes the blocking read in `serve` fail, so its finally block tears the
                        // channel down.
                        MessageChannel.this.close();
                    }
                }
            } catch (Exception e) {
                // it's ok to stop writing packets.
            }
            sendQueue.size();
        }
    }

    public MessageChannel() {
    }

    /**
     * Opens a TCP socket with keep-alive, Nagle disabled and a 5000 ms connect timeout; on failure
     * the socket is closed before the exception is rethrown.
     */
    public static Socket connect(String host, int port) throws IOException {
        final InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
        Socket socket = new Socket();
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(true);
        try {
            socket.connect(remoteAddr, 5000);
        } catch (IOException e) {
            IoUtils.closeQuietly(socket);
            throw e;
        }
        return socket;
    }

    /**
     * Blocks the caller until the peer's stream ends or a read fails; the fields must be set
     * before the tasks are submitted because both loops read `socket` immediately.
     */
    public final void serve(Socket socket, InputStream inputStream, OutputStream outputStream) {
        this.socket = socket;
        this.remoteAddress = socket.getInetAddress().getHostAddress();
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        final Future<?> writer = executor.submit(new MessageWriter());
        final Future<?> reader = executor.submit(new MessageReader());
        InputStream in = inputStream;
        try {
            for (; ; ) {
                Packet2 p = new Packet2();
                // A header length of zero or less is treated as end of stream and ends the loop
                // like an IOException.
                int len = TransportMessage.readHeaderLength(in);
                if (len <= 0) {
                    p = null;
                } else {
                    p.header = TransportMessage.readMessage(in, len);
                    int bodyLen = p.getInt("bodyLen");
                    if (bodyLen > 0) {
                        p.body = IoUtils.readFully(in, bodyLen, 1024);
                    }
                }

                if (p == null) {
                    break;
                }
                receiveQueue.add(p);
            }
        } catch (IOException io) {
        } finally {
            writer.cancel(true);
            reader.cancel(true);
            // The channel is keyed by host address only, so after this the next `send` to that IP
            // creates a fresh channel.
            MessageDispatcher.getInstance().closeChannel(remoteAddress);
        }
    }

    /**
     * Errors are ignored; this is called both by the writer after a failed write and by the
     * dispatcher's `closeChannel`.
     */
    public final void close() {
        IoUtils.closeQuietly(this.inputStream);
        IoUtils.closeQuietly(this.outputStream);
        IoUtils.closeQuietly(this.socket);
    }

    /**
     * Fire-and-forget: `onSend` runs on the caller's thread before enqueuing, so a listener
     * exception there keeps the packet out of the queue.
     */
    public static void send(String ip, int port, Packet2 packet) {
        MessageChannel channel = MessageDispatcher.getInstance().openChannel(ip, port);
        MessageListener listeners = channel.listeners;
        if (listeners != null) {
            listeners.onSend(packet);
        }
        channel.sendQueue.add(packet);
    }
}
