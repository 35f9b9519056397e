/*
 * Tab that lists other files in one ListView through a VideoListAdapter, loaded by a
 * ValidatedLoader over a VideoFileUseCase. onSendRequest hands loader results to the adapter, and
 * setItems appends through the base class and then asks the presenter to reload. Items open
 * through the adapter rather than through the default AppUtils call.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ai.vshare.home.sharecenter.local.adapter.VideoListAdapter;
import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.home.sharecenter.local.loader.ValidatedLoader;
import com.ai.vshare.home.sharecenter.local.loader2.VideoFileUseCase;
import com.ai.vshare.util.AppUtils;
import com.share.aio.R;
import com.dorrorex.bean.FileTransportBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.AppContext;

import java.util.ArrayList;
import java.util.List;

public final class OthersFileFragment extends BaseFileFragment<FileTransportBean> {
    @Override
    protected final int getLayoutId() {
        return R.layout.swof_fragment_others_file;
    }

    @Override
    protected final void initViews(View v) {
        super.initViews(v);
        // This local variable shadows the base listView field, which stays unset.
        ListView listView = (ListView) v.findViewById(R.id.list);
        adapter = new VideoListAdapter(getActivity(), presenter, listView);
        listView.setAdapter(adapter);
        listView.addFooterView(createFooterView(), null, false);
        // Calls onClose right after setup, which asks the host activity to refresh its selection
        // when it is a SelectableView.
        onClose();
    }

    @Override
    public final String getTitle() {
        return "others";
    }

    @Override
    public final String getSubtitle() {
        // getPageType returns "6" under SwofActivity and "19" under FileManagerActivity.
        return "6";
    }

    @Override
    public final String getHint() {
        return "19";
    }

    @Override
    public final String getTip() {
        return "-1";
    }

    @Override
    protected final LoadListener createPresenter() {
        presenter = new ValidatedLoader(this, new VideoFileUseCase());
        return presenter;
    }

    @Override
    protected final void openItem(TransportBean item) {
        AppUtils.openItemWithAdapter(getActivity(), item, adapter);
    }

    @Override
    protected final String getEmptyHint(Context context) {
        return AppContext.appContext.getResources().getString(R.string.empty_content_two);
    }

    @Override
    public final void onSendRequest(ArrayList<FileTransportBean> response, Intent intent) {
        // Passes the loader's list straight to the adapter without changing any pane.
        adapter.setItems(response);
    }

    @Override
    public final void setAllSelected(boolean selectAll) {
        if (adapter != null) {
            adapter.updateSelectStates(selectAll);
        }
    }

    @Override
    public final <T extends TransportBean> void setItems(List<T> items) {
        super.setItems(items);
        // After the base class appends the items, and possibly resets the panes when none remain,
        // the presenter reloads.
        presenter.reload();
    }
}
