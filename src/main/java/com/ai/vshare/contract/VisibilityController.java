/*
 * Shows or hides something and reports whether it is currently showing.
 */
package com.ai.vshare.contract;

public interface VisibilityController {

    void show();

    void hide();

    boolean isShowing();
}
