package com.dravavel.shareit.api.presence;

import android.text.TextUtils;

import com.dravavel.shareit.api.entity.AbilityEntity;
import com.dravavel.shareit.api.entity.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide presence registry: the local presence that this device announces, the peers
 * that announced themselves (by identity), and the listeners told when a peer comes, changes or
 * goes.
 */
public final class ConnectStarter {
    private static final Message.UserPresenceEntity localPresence = new Message.UserPresenceEntity();
    private static final Map<String, Message.UserPresenceEntity> peers = new HashMap<>();
    private static final List<UserPresenceListener> listeners = new CopyOnWriteArrayList<>();

    private ConnectStarter() {
    }

    /**
     * Fills the local presence once at application start.
     */
    public static void start(String version, String msgType, String packetType, String deviceId,
                             String userName, String beylaId, String appId, int osVer,
                             String osType, String deviceType, int screenWidth, int screenHeight,
                             String deviceCategory, String deviceModel, String releaseChannel,
                             String features, String appVer, int tcpPort, int stpPort) {
        synchronized (localPresence) {
            localPresence.version = version;
            localPresence.msg_type = msgType;
            localPresence.packet_type = packetType;
            localPresence.from = deviceId;
            localPresence.identity = deviceId;
            localPresence.user_name = userName;
            localPresence.nickname = userName;
            localPresence.beyla_id = beylaId;
            localPresence.app_id = appId;
            localPresence.os_ver = osVer;
            localPresence.os_type = osType;
            localPresence.device_type = deviceType;
            localPresence.screen_width = screenWidth;
            localPresence.screen_height = screenHeight;
            localPresence.device_category = deviceCategory;
            localPresence.device_model = deviceModel;
            localPresence.release_channel = releaseChannel;
            localPresence.extra_info = new HashMap<>();
            localPresence.extra_info.put("features", features);
            try {
                localPresence.app_ver = Integer.parseInt(appVer);
            } catch (NumberFormatException ignored) {
            }
            localPresence.presence = true;
        }
        start(tcpPort, stpPort);
    }

    /**
     * Publishes the ports of the "tcp" and "stp" abilities.
     */
    public static void start(int tcpPort, int stpPort) {
        List<AbilityEntity> ability = new ArrayList<>();
        ability.add(new AbilityEntity(Message.UserPresenceEntity.ABILITY_TCP, tcpPort));
        ability.add(new AbilityEntity(Message.UserPresenceEntity.ABILITY_STP, stpPort));
        synchronized (localPresence) {
            localPresence.ability = ability;
        }
    }

    /**
     * Registers a channel for presence changes.
     */
    public static void start(UserPresenceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(UserPresenceListener listener) {
        listeners.remove(listener);
    }

    /**
     * The shared local presence object itself, not a copy.
     */
    public static Message.UserPresenceEntity getLocalPresence() {
        return localPresence;
    }

    public static String getIdentity() {
        return localPresence.identity;
    }

    public static void setLocalIp(String ip) {
        localPresence.ip = ip;
    }

    public static Message.UserPresenceEntity findUser(String identity) {
        synchronized (peers) {
            return peers.get(identity);
        }
    }

    public static Message.UserPresenceEntity findPresence(String from) {
        synchronized (peers) {
            for (Message.UserPresenceEntity peer : peers.values()) {
                if (TextUtils.equals(peer.from, from)) {
                    return peer;
                }
            }
        }
        return null;
    }

    public static Message.UserPresenceEntity getPresence(String ip) {
        synchronized (peers) {
            for (Message.UserPresenceEntity peer : peers.values()) {
                if (TextUtils.equals(peer.ip, ip)) {
                    return peer;
                }
            }
        }
        return null;
    }

    /**
     * A present peer is stored (ONLINE when new, CHANGED otherwise); an absent one is dropped
     * (OFFLINE).
     */
    public static void onUserPresence(Message.UserPresenceEntity presence) {
        if (presence == null || presence.identity == null) {
            return;
        }
        UserPresenceListener.PresenceState state;
        synchronized (peers) {
            if (presence.presence) {
                state = peers.put(presence.identity, presence) == null
                        ? UserPresenceListener.PresenceState.ONLINE
                        : UserPresenceListener.PresenceState.CHANGED;
            } else {
                if (peers.remove(presence.identity) == null) {
                    return;
                }
                state = UserPresenceListener.PresenceState.OFFLINE;
            }
        }
        notifyListeners(state, presence);
    }

    /**
     * The kicked user (or the sender when none is named) goes offline.
     */
    public static void onUserKicked(Message.UserKickedEntity kicked) {
        String identity = TextUtils.isEmpty(kicked.user) ? kicked.from : kicked.user;
        Message.UserPresenceEntity removed;
        synchronized (peers) {
            removed = peers.remove(identity);
        }
        if (removed != null) {
            notifyListeners(UserPresenceListener.PresenceState.OFFLINE, removed);
        }
    }

    /**
     * Forgets every peer. Listeners stay registered.
     */
    public static void reset() {
        synchronized (peers) {
            peers.clear();
        }
    }

    private static void notifyListeners(UserPresenceListener.PresenceState state,
                                        Message.UserPresenceEntity presence) {
        for (UserPresenceListener listener : listeners) {
            listener.onPresenceChanged(state, presence);
        }
    }
}
