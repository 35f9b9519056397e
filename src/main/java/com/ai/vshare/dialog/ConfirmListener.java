/*
 * Callback pair that ConfirmDialog and ContactUsDialog invoke from their confirm and cancel
 * buttons, each just before dismissing.
 */
package com.ai.vshare.dialog;

public interface ConfirmListener {
    void onConfirm();

    void onCancel();
}
