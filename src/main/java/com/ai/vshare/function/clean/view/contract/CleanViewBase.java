/*
 * Callback contract for a scan view: it receives junk groups and scan start and finish, and
 * supplies a Handler and a Context.
 */
package com.ai.vshare.function.clean.view.contract;

import android.content.Context;
import android.os.Handler;

import com.dorrorex.junkclean.group.JunkGroup;

public interface CleanViewBase {

    void showGroup(JunkGroup junkGroup);

    Handler getHandler();

    void onScanStart();

    void onScanFinish();

    Context getContext();
}
