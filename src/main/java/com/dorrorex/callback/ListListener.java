package com.dorrorex.callback;

import com.dorrorex.bean.WifiApConfig;

import java.util.List;

/**
 * list listener.
 */
public interface ListListener {
    /**
     * Overridden by the class which implements the interface.
     *
     * @param list WifiApConfig list
     */
    void onItems(List<WifiApConfig> list);

    /**
     * Callback method.
     *
     * @param count items count
     */
    void onCount(int count);
}
