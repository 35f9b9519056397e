/*
 * Handles the inbound side of messaging: it takes pipes from a PipeRegistry, keys them by remote
 * ip, answers presence handshakes and routes outgoing messages to known peers. onPipeCreated
 * replaces any earlier pipe for the same ip. While at most one pipe is stored, it also records the
 * local ip. ShareChannel.stop sets the running flag and pipeRegistry from outside, and calls
 * closeAll.
 */
package com.dravavel.shareit.api.channel;

import android.content.Context;
import android.text.TextUtils;

import com.dravavel.shareit.api.transport.BaseChannel;
import com.dravavel.shareit.api.transport.Pipe;
import com.dravavel.shareit.api.transport.PipeRegistry;
import com.dravavel.shareit.api.entity.Message;
import com.dravavel.shareit.api.presence.ConnectStarter;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MessageAcceptor extends BaseChannel implements PipeRegistry.PipeRegistryListener {
    /**
     * Set from outside; ShareChannel.stop nulls it after stopping the registry.
     */
    public PipeRegistry pipeRegistry;
    public AtomicBoolean running = new AtomicBoolean(false);
    public Context context;

    public MessageAcceptor(Context context) {
        this.context = context;
    }

    /**
     * A peer's MessageAcceptor answers this presence=false notice with an ACK, and receiving that
     * ACK closes the pipe in handleMessage.
     */
    static void sendOffline(Pipe pipe) {
        if (pipe != null) {
            Message.UserPresenceEntity offline = ConnectStarter.getLocalPresence();
            offline.presence = false;
            send(pipe, offline);
        }
    }

    @Override
    public final void onPipeCreated(Pipe newPipe) {
        new StringBuilder("MessageAcceptor pipe created, local ip:").append(newPipe.getLocalIp()
        ).append(", remote ip:").append(newPipe.getRemoteIp());
        synchronized (this) {
            final String ip = newPipe.getRemoteIp();
            // The older pipe for this ip is only detached, not closed, before the new one takes
            // its place.
            Pipe existedPipe = pipes.containsKey(ip) ? pipes.remove(ip) : null;
            if (existedPipe != null) {
                existedPipe.removeListener(this);
            }
            // Loopback pipes are started and listened to but never stored, so deliverMessage and
            // closeAll never see them.
            if (!"127.0.0.1".equals(ip)) {
                pipes.put(ip, newPipe);
            }
        }
        newPipe.addListener(this);
        newPipe.start();
        // The local ip is recorded only while at most one pipe is stored. For example, a second
        // distinct peer makes the size 2 and skips the update.
        if (pipes.size() > 1) {
            return;
        }
        ConnectStarter.setLocalIp(newPipe.getLocalIp());
    }

    @Override
    public final boolean handleMessage(Pipe pipe, Message message) {
        new StringBuilder("MessageAcceptor recv message: ").append(message.getClass().getSimpleName());
        if (message instanceof Message.UserKickedEntity) {
            ConnectStarter.onUserKicked((Message.UserKickedEntity) message);
            return true;
        }
        if (message instanceof Message.UserACKEntity) {
            if (pipe != null) {
                Pipe exsitedPipe = pipe;
                String ip = pipe.getRemoteIp();
                if (pipes.containsKey(ip)) {
                    exsitedPipe = pipes.remove(ip);
                }
                exsitedPipe.close();
                exsitedPipe.removeListener(MessageAcceptor.this);
            }
            return true;
        }
        if (message instanceof Message.UserPresenceEntity) {
            Message.UserPresenceEntity presence = (Message.UserPresenceEntity) message;
            // An offline notice is answered with an ACK addressed to its sender. An online notice
            // gets our own presence back, marked RECEIVE and carrying our end's ip. ConnectStarter
            // is updated in both cases.
            if (!presence.presence) {
                Message.UserACKEntity userACKEntity = new Message.UserACKEntity();
                userACKEntity.to = presence.identity;
                send(pipe, userACKEntity);
            } else if (pipe != null) {
                Message.UserPresenceEntity presenceReply = ConnectStarter.getLocalPresence().clone();
                presenceReply.ip = pipe.getLocalIp();
                presenceReply.to = presence.identity;
                presenceReply.status = "RECEIVE";
                send(pipe, presenceReply);
            }
            ConnectStarter.onUserPresence(presence);
            return true;
        }
        // A message addressed to another identity is reported as handled. A message with no
        // recipient, or one addressed to this device, returns false.
        if (!TextUtils.isEmpty(message.to)
                && !TextUtils.equals(ConnectStarter.getIdentity(), message.to)) {
            return true;
        }
        return false;
    }

    @Override
    public final void deliverMessage(Message message) {
        if (pipes.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(message.to)) {
            synchronized (pipes) {
                for (Pipe p : pipes.values()) {
                    send(p, message);
                }
            }
            return;
        }

        // mark: identity --> ip --> pipe.
        Message.UserPresenceEntity to =
                ConnectStarter.findUser(message.to);
        if (to == null || to.ip == null) {
            return;
        }

        Pipe targetPipe = pipes.get(to.ip);
        // A broadcast only needs a pipe, but an addressed message also needs the peer to be marked
        // present.
        if (targetPipe == null || !to.presence) {
            return;
        }
        send(targetPipe, message);
    }

    public final void closeAll() {
        synchronized (pipes) {
            for (Pipe p : pipes.values()) {
                p.close();
                p.removeListener(this);
            }
            pipes.clear();
        }
    }
}
