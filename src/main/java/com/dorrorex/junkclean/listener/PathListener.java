/*
 * Receives each path string passed to CallbackRegistry.notifyPath.
 */
package com.dorrorex.junkclean.listener;

public interface PathListener {
    void onPath(String str);
}
