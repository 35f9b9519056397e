/*
 * Shows, hides, expands and collapses a panel, with no return values.
 */
package com.ai.vshare.contract;

public interface PanelController {

    void show();

    void hide();

    void expand();

    void collapse();
}
