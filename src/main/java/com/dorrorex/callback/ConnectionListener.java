package com.dorrorex.callback;

import com.dorrorex.bean.TransportBean;

/**
 * Callback methods for connection.
 */
public interface ConnectionListener {
    /**
     * Overridden by the class which implements the interface.
     *
     * @param resultCode the result code of connection
     * @param reason reason for success or failure
     * @param bean bean
     * @param isWifiAp true if ap is Wifi
     */
    void onConnect(int resultCode, int reason, TransportBean bean, boolean isWifiAp);
}
