package com.dorrorex.callback;

import com.dorrorex.bean.DeviceInfo;

import java.util.Map;

/**
 * Transfer interface of Swof.
 */
public interface TransferListener {
    /**
     * Overridden by the class which implements the interface.
     *
     * @param transferCode code for transfers
     */
    void onCode(int transferCode);

    /**
     * Callback method.
     *
     * @param current current progress of transfers
     * @param total   total progress
     */
    void onProgress(int current, int total);

    /**
     * Callback method.
     *
     * @param type      type of error
     * @param code      error code
     * @param operation operation type
     */
    void onError(int type, int code, int operation, String phone);

    /**
     * Callback method.
     *
     * @param code       status code
     * @param deviceName name of device
     */
    void onMessage(int code, String deviceName);

    /**
     * Overridden by the class which implements the interface.
     *
     * @param devices devices from Map
     */
    void onFilesChanged(Map<String, DeviceInfo> devices);

    /**
     * Overridden by the class which implements the interface.
     *
     * @param isSuccess true if success
     * @param state     state code
     * @param msg       message
     */
    void onResult(boolean isSuccess, int state, String msg);

    /**
     * Callback method.
     *
     * @param filepath   filepath
     * @param deviceInfo map of device information
     */
    void onComplete(boolean flag, String filepath, Map<String, DeviceInfo> deviceInfo);

    /**
     * Callback method.
     */
    void onCompleteDetailed(boolean flag1, String str, Map<String, DeviceInfo>
            deviceInfo, boolean flag2, boolean flag3, String extra);

    /**
     * Callback method.
     *
     * @param message that contains some information.
     */
    void onHint(String message);

    /**
     * Callback method.
     */
    void onToggle(boolean flag);

    /**
     * Callback method.
     */
    void onClosed();

}
