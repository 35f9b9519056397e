/*
 * Receives item events from notifyItem and progress values from notifyProgress.
 */
package com.dorrorex.junkclean.listener;

import com.dorrorex.bean.TransportBean;

public interface ItemListener {
    void onItem(int i, TransportBean transportBean);

    void onStart3(int i);
}
