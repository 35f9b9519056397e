package com.dorrorex.callback;

import com.dorrorex.bean.FileBean;

/**
 * File transfer listener.
 */
public interface FileTransferListener {
    /**
     * Callback method.
     *
     * @param isReceived received state (true)
     * @param filename   file
     */
    void onProgressChanged(boolean isReceived, FileBean filename, float revise);

    /**
     * Callback method which indicates state has changed.
     *
     * @param isReceived received state (true)
     * @param filename   file
     * @param state      state
     */
    void onFileStateChanged(boolean isReceived, FileBean filename, boolean state);

    /**
     * Callback method.
     *
     * @param isReceived received state (true)
     * @param filename   file
     * @param isSelected true if file is selected
     */
    void onFileSelected(boolean isReceived, FileBean filename, boolean isSelected);

    /**
     * Callback method.
     *
     * @param isReceived received state (true)
     * @param filename   file
     * @param error      error
     * @param msg        message
     * @param state      state
     */
    void onFileFinished(boolean isReceived, FileBean filename, int error, String msg, boolean state);

    /**
     * Callback method which indicates count has changed.
     *
     * @param isReceived received state
     * @param receivedCount received count after modifying
     * @param totalCount total count
     */
    void onCountChanged(boolean isReceived, int receivedCount, int totalCount);
}
