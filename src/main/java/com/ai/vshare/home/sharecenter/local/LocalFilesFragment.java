/*
 * Fragment that shows the local files layout and asks it to refresh when the page becomes visible,
 * is un-hidden or stops; becoming visible also builds a "file" exposure stat event.
 */
package com.ai.vshare.home.sharecenter.local;

import android.view.View;

import com.ai.vshare.base.BaseFragment;
import com.ai.vshare.home.sharecenter.local.view.FilesLayout;
import com.share.aio.R;
import com.dorrorex.stat.StatEvent;
import com.dorrorex.stat.StatReceiver;

public final class LocalFilesFragment extends BaseFragment {

    private FilesLayout filesLayout;

    @Override
    public final void onViewReady(View root) {
        super.onViewReady(root);
        // Found after the view is inflated; until then the field is null.
        filesLayout = (FilesLayout) root.findViewById(R.id.files_layout);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_local_media;
    }

    @Override
    public final void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // setUserVisibleHint can be called before onViewReady, so the null check skips the refresh
        // until the layout has been found.
        if (visible && filesLayout != null) {
            filesLayout.refresh();
        }
        if (visible) {
            // Built on every change to visible, including repeat visits, and never on a change to
            // hidden.
            StatEvent.Builder builder = new StatEvent.Builder();
            builder.type = "file";
            builder.module = "exposure";
            builder.build();
            StatReceiver.getInstance();
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Refreshes each time the fragment is shown again after being hidden.
            filesLayout.refresh();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (filesLayout != null) {
            filesLayout.refresh();
        }
    }

    @Override
    public final String getPageId() {
        return null;
    }

    @Override
    public final String getCategory() {
        return null;
    }
}
