/*
 * Callback contract extending CleanViewBase with progress display and completion.
 */
package com.ai.vshare.function.clean.view.contract;

public interface CleanCardCallback extends CleanViewBase {

    void showProgress(int size);

    void onComplete();

}
