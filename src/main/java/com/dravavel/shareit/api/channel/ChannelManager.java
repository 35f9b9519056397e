/*
 * Puts two message channels behind one listener and send API: a MessageAcceptor for pipes opened
 * by peers and a ConnectionManager for pipes this device opens. Each listener is registered on
 * both channels. A message with no recipient is broadcast through both. An addressed message is
 * resolved through ConnectStarter and sent to the channel that holds a pipe for the recipient's
 * ip.
 */
package com.dravavel.shareit.api.channel;

import android.content.Context;
import android.text.TextUtils;

import com.dravavel.shareit.api.entity.Message;
import com.dravavel.shareit.api.presence.ConnectStarter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChannelManager {
    private Context context;
    public MessageAcceptor messageAcceptor;
    public ConnectionManager connectionManager;
    public AtomicBoolean started;

    public ChannelManager(Context context) {
        this.context = context;
        this.messageAcceptor = new MessageAcceptor(context);
        this.connectionManager = new ConnectionManager(context);
        this.started = new AtomicBoolean(false);
    }

    public final void addMessageListener(MessageListener listener) {
        connectionManager.addMessageListener(listener);
        messageAcceptor.addMessageListener(listener);
    }

    public final void removeMessageListener(MessageListener listener) {
        connectionManager.removeMessageListener(listener);
        messageAcceptor.removeMessageListener(listener);
    }

    public final void sendMessage(Message message) {
        if (TextUtils.isEmpty(message.to)) {
            connectionManager.deliverMessage(message);
            messageAcceptor.deliverMessage(message);
            return;
        }
        Message.UserPresenceEntity userPresenceEntity =
                ConnectStarter.findUser(message.to);
        if (userPresenceEntity != null) {
            // The acceptor wins when it already holds a pipe for that ip; otherwise the outbound
            // manager tries its own pipes. A recipient that findUser cannot resolve is dropped
            // without notice.
            if (new ArrayList<>(messageAcceptor.pipes.keySet()).contains(userPresenceEntity.ip)) {
                messageAcceptor.deliverMessage(message);
                return;
            }
            connectionManager.deliverMessage(message);
        }
    }

    public interface MessageListener {
        void onMessage(Message message);
    }
}
