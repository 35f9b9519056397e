/*
 * Gives presenters the current Activity on demand, for launching screens.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main;

import android.app.Activity;

public interface ActivityProvider {

    Activity getActivity();
}
