/*
 * Callback that reveals content once its data has loaded.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main;

public interface Refreshable {

    void refresh();
}
