package com.ai.vshare.home.sharecenter.local.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ai.vshare.home.sharecenter.local.adapter.FileListAdapter2;
import com.ai.vshare.home.sharecenter.local.files.LocalFileIndex;
import com.ai.vshare.home.sharecenter.local.loader.AbstractLoader;
import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.home.sharecenter.local.loader2.ImageFileUseCase;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.AppContext;

import java.util.ArrayList;

/**
 * Music tab (type 4): the music index (LocalFileIndex, served by ImageFileUseCase) grouped by
 * folder, a header row per folder followed by its songs.
 */
public final class LocalShareFragment extends BaseFileFragment<TransportBean> {
    private FileListAdapter2 musicAdapter;

    @Override
    protected final int getLayoutId() {
        return R.layout.swof_fragment_music;
    }

    @Override
    protected final void initViews(View view) {
        super.initViews(view);
        ListView list = (ListView) view.findViewById(R.id.swof_music_listview);
        musicAdapter = new FileListAdapter2(this, presenter, list);
        adapter = musicAdapter;
        list.addFooterView(createFooterView(), null, false);
        list.setAdapter(musicAdapter);
    }

    @Override
    protected final LoadListener createPresenter() {
        return new AbstractLoader<>(this, new ImageFileUseCase(), 4);
    }

    /**
     * The folder grouping of the index is shown when it was built; otherwise the flat list.
     */
    @Override
    public final void onSendRequest(ArrayList<TransportBean> files, Intent intent) {
        if (files == null || files.size() == 0) {
            onRefresh();
            return;
        }
        onRetry();
        if (LocalFileIndex.getInstance().folderView != null) {
            musicAdapter.setData(LocalFileIndex.getInstance().folderView);
        } else {
            musicAdapter.setItems(files);
        }
    }

    @Override
    public final void setAllSelected(boolean selectAll) {
        if (musicAdapter != null) {
            musicAdapter.updateSelectStates(selectAll);
        }
    }

    @Override
    protected final String getEmptyHint(Context context) {
        return String.format(AppContext.appContext.getResources().getString(R.string.empty_content),
                AppContext.appContext.getResources().getString(R.string.swof_tab_name_music));
    }

    @Override
    public final String getTitle() {
        return "music";
    }

    @Override
    public final String getSubtitle() {
        return "4";
    }

    @Override
    public final String getHint() {
        return "14";
    }

    @Override
    public final String getTip() {
        return "0";
    }
}
