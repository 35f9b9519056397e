/*
 * Lists documents found by a TaggedLoader that runs a ScanFileUseCase over
 * StoragePaths.ucDownloadDir, shown by a DocAdapter in a ListView. Incoming items replace the
 * adapter's contents, and each setItems call also asks the loader to reload. Its event labels are
 * fixed strings.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ai.vshare.home.sharecenter.local.adapter.DocAdapter;
import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.home.sharecenter.local.loader.TaggedLoader;
import com.ai.vshare.home.sharecenter.local.loader2.ScanFileUseCase;
import com.ai.vshare.util.StoragePaths;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.AppContext;

import java.util.ArrayList;
import java.util.List;

public final class HtmlFileFragment extends BaseFileFragment<TransportBean> {

    @Override
    protected final void initViews(View view) {
        super.initViews(view);
        ListView list = (ListView) view.findViewById(R.id.list);
        // The adapter gets the presenter field, so it shares the loader that this page uses.
        adapter = new DocAdapter(getActivity(), presenter, list);
        list.setAdapter(adapter);
        // The footer is added with isSelectable false, so taps on it are not treated as list item
        // clicks.
        list.addFooterView(createFooterView(), null, false);
        onClose();
    }

    @Override
    protected final String getEmptyHint(Context context) {
        return AppContext.appContext.getResources().getString(R.string.empty_content_two);
    }

    @Override
    protected final LoadListener createPresenter() {
        // The loader is also kept in presenter, which initViews and setItems read.
        presenter = new TaggedLoader(this, new ScanFileUseCase(), StoragePaths.ucDownloadDir);
        return presenter;
    }

    @Override
    public final void onSendRequest(ArrayList<TransportBean> files, Intent intent) {
        // The files replace the list's items; the intent is not used.
        adapter.setItems(files);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.swof_fragment_html_file;
    }

    @Override
    public final void setAllSelected(boolean isAllSelected) {
        if (adapter != null) {
            adapter.updateSelectStates(isAllSelected);
        }
    }

    @Override
    public final <T extends TransportBean> void setItems(List<T> items) {
        super.setItems(items);
        // Every call makes the loader reload after the base class has stored the items.
        presenter.reload();
    }

    @Override
    public final String getTitle() {
        return "html";
    }

    @Override
    public final String getSubtitle() {
        return "9";
    }

    @Override
    public final String getHint() {
        return "17";
    }

    @Override
    public final String getTip() {
        return "-1";
    }
}
