package com.ai.vshare.home.data;

import android.app.Activity;
import android.os.Bundle;

import com.dorrorex.bean.ProgressBean;

/**
 * What the session list needs from the screen that shows it: the host activity, the extras of the
 * session and a long press on a row.
 */
public interface SessionCallback {
    Activity getHostActivity();

    Bundle getArguments();

    void onItemLongClick(ProgressBean item);
}
