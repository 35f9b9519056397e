/*
 * Keeps a static registry from player id to PlayerController, plus options set for an id that no
 * client has accepted yet. An option that the active client rejects, or that arrives before a
 * controller exists, is parked in pendingOptions. It is replayed into the controller when
 * obtainController creates one. Clients with the same id share one controller, which is closed and
 * removed when its last client leaves. No synchronization is done here.
 */
package com.uc.apollo.media.impl;

import android.net.Uri;
import android.util.SparseArray;

import com.uc.apollo.media.base.IdGenerator;

import java.util.HashMap;
import java.util.Map;

// 管理播放器控制器，以及控制器生成前客户端设置的选项
public final class PlayerRegistry {
    private static SparseArray<PlayerController> controllers = new SparseArray<PlayerController>();

    // 保存未被客户端接受的选项，在播放器控制器生成后加入
    private static SparseArray<Map<String, String>> pendingOptions = new SparseArray<Map<String, String>>();

    public static SparseArray<PlayerController> getControllers() {
        return controllers;
    }

    private static MediaPlayerClient getActiveClient(int playerId) {
        PlayerController controller = controllers.get(playerId);
        if (controller == null) {
            return null;
        }
        return controller.getClient();
    }

    public static PlayerController getController(int playerId) {
        return controllers.get(playerId);
    }

    public static boolean setOption(int playerId, String key, String value) {
        MediaPlayerClient client = getActiveClient(playerId);
        // A missing client or a false result parks the value; a later call with the same key
        // overwrites it.
        final boolean success = client != null && client.setOption(key, value);
        if (!success) {
            Map<String, String> map = pendingOptions.get(playerId);
            if (map == null) {
                pendingOptions.put(playerId, map = new HashMap<String, String>());
            }
            map.put(key, value);
        }
        return success;
    }

    public static String getOption(int playerId, String key) {
        MediaPlayerClient client = getActiveClient(playerId);
        String option = null;
        if (client != null) {
            option = client.getOption(key);
        }
        // A null from the client, or no client at all, falls back to the parked value, if any.
        if (option == null) {
            Map<String, String> map = pendingOptions.get(playerId);
            if (map != null) {
                option = map.get(key);
            }
        }
        return option;
    }

    static PlayerController obtainController(MediaPlayerClient client, Uri uri, boolean play, int playerId) {
        PlayerController controller = controllers.get(playerId);
        if (controller == null) {
            controller = new PlayerController(uri, play, playerId);
            controllers.put(playerId, controller);

            // attach pending options into created controller
            Map<String, String> map = pendingOptions.get(playerId);
            if (map != null) {
                if (map.size() > 0) {
                    for (Map.Entry<String, String> e : map.entrySet()) {
                        controller.setOption(e.getKey(), e.getValue());
                    }
                }
                pendingOptions.remove(playerId);
            }
        } else {
            // For an existing controller, a non-null uri replaces a different one, while a null
            // uri makes the joining client adopt the controller's uri.
            if (uri != null) {
                if (!uri.equals(controller.getUri())) {
                    controller.setUri(uri);
                }
            } else {
                client.changeRequestUri(controller.getUri());
            }
        }

        controller.addClient(client);

        return controller;
    }

    static void releaseController(MediaPlayerClient client, PlayerController controller) {
        int count = controller.removeClient(client);
        // The controller closes only when the count of remaining clients is zero, and both its
        // entries are dropped.
        if (count == 0) {
            controller.close();
            controllers.remove(controller.getId());
            pendingOptions.remove(controller.getId());
        }
    }

    public static void reassignController(int playerId) {
        PlayerController controller = controllers.get(playerId);
        if (controller == null) {
            return;
        }
        controllers.remove(playerId);
        // Draws new ids until one is free and moves the controller there; options parked under the
        // old id stay under the old id.
        do {
            playerId = IdGenerator.next();
        } while (controllers.get(playerId)!=null);
        controller.setId(playerId);
        controllers.put(playerId, controller);
    }
}
