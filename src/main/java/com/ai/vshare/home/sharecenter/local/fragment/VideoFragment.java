/*
 * Lists videos from the external MediaStore under two tabs: a play list at index 0 using
 * VideoListAdapter, and a folder view at index 1 using VideoAdapter. createTabLists finds both
 * lists and adds footers, then initViews builds the adapters over them and selects tab 0.
 * onSendRequest fills the play list from the loaded list and the folder view from
 * FileGroupManager's folder groups. getItemCount reads group sizes from FileGroupManager, and
 * mapTabIndex routes tab 1 to the folder-group key.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.adapter.BaseFileAdapter;
import com.ai.vshare.home.sharecenter.local.adapter.VideoAdapter;
import com.ai.vshare.home.sharecenter.local.adapter.VideoListAdapter;
import com.ai.vshare.home.sharecenter.local.files.FileGroupManager;
import com.ai.vshare.home.sharecenter.local.loader.AbstractLoader;
import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.home.sharecenter.local.loader2.FileCacheUseCase;
import com.ai.vshare.util.AppUtils;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.AppContext;

import java.util.ArrayList;

public final class VideoFragment extends UriFileFragment<TransportBean> {
    private VideoListAdapter normalAdapter;
    private VideoAdapter     folderAdapter;
    private FileCacheUseCase     videoModel;
    private ListView         normalList;
    private ListView         folderList;

    public VideoFragment() {
        super(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.swof_fragment_share_video;
    }

    @Override
    protected final void initViews(final View view) {
        super.initViews(view);
        // normalList and folderList are set only in createTabLists, so that must have run before
        // this point for the adapters to get real lists.
        this.folderAdapter = new VideoAdapter(this.getActivity(), this.presenter, this.folderList);
        this.normalAdapter = new VideoListAdapter(this.getActivity(), this.presenter, this.normalList);
        // The base listView and adapter fields start on the play list, in line with the
        // selectTab(0) call below.
        this.listView = this.normalList;
        this.adapter = this.normalAdapter;
        ((TextView) view.findViewById(R.id.item1_title))
                .setText(AppContext.appContext.getResources().getString(R.string.swof_play_list));
        ((TextView) view.findViewById(R.id.item2_title))
                .setText(AppContext.appContext.getResources().getString(R.string.swof_path));
        this.selectTab(0);
    }

    @Override
    final BaseFileAdapter createTabAdapter(final int n) {
        // Any index other than 0 gets the folder adapter.
        return (n == 0) ? this.normalAdapter : this.folderAdapter;
    }

    @Override
    final ListView[] createTabLists(final View view) {
        this.normalList = (ListView) view.findViewById(R.id.video_listview_normal);
        this.folderList = (ListView) view.findViewById(R.id.video_listview_folder);
        // Footers go in before any adapter is attached, which older ListView versions require.
        // They are passed as not selectable.
        this.normalList.addFooterView(this.createFooterView(), null, false);
        this.folderList.addFooterView(this.createFooterView(), null, false);
        return new ListView[] { this.normalList, this.folderList };
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected final LoadListener createPresenter() {
        // The FileCacheUseCase is kept across calls, but every call builds a new AbstractLoader
        // over it.
        if (this.videoModel == null) {
            this.videoModel = new FileCacheUseCase();
        }
        return new AbstractLoader<>(this, this.videoModel, 3);
    }

    @Override
    protected final void openItem(final TransportBean transportBean) {
        AppUtils.openItemWithAdapter(this.getActivity(), transportBean, this.adapter);
    }

    @Override
    protected final String getEmptyHint(final Context context) {
        return String.format(AppContext.appContext.getResources().getString(R.string.empty_content),
                AppContext.appContext.getResources().getString(R.string.swof_tab_name_video));
    }

    @Override
    public final String getTip() {
        // Reports the base selectedIndex as the tab id, for example "0" for the play list.
        return String.valueOf(this.selectedIndex);
    }

    @Override
    public final void onSendRequest(final ArrayList list, final Intent intent) {
        // A null list is ignored and both adapters keep their rows. Otherwise the folder adapter
        // is refilled from FileGroupManager, not from the list passed in.
        if (list != null) {
            this.normalAdapter.setItems(list);
            this.folderAdapter.setItems(FileGroupManager.getInstance().getFolderGroups());
            this.updateCounts();
        }
    }

    @Override
    public final void onVisibilityChanged(final boolean onVisibilityChanged) {
        super.onVisibilityChanged(onVisibilityChanged);
        if (this.folderAdapter != null) {
            this.folderAdapter.updateSelectStates(onVisibilityChanged);
        }
        if (this.normalAdapter != null) {
            this.normalAdapter.updateSelectStates(onVisibilityChanged);
        }
    }

    @Override
    final int getItemCount(final int n) {
        final FileGroupManager instance = FileGroupManager.getInstance();
        switch (n) {
            // Keys 0 to 3 read recentFiles, dateGroups, sizeGroups and folderGroups. A null group
            // list or any other key gives 0.
            case 0:  return (instance.recentFiles != null) ? instance.recentFiles.size() : 0;
            case 1:  return (instance.dateGroups != null) ? instance.dateGroups.size() : 0;
            case 2:  return (instance.sizeGroups != null) ? instance.sizeGroups.size() : 0;
            case 3:  return (instance.folderGroups != null) ? instance.folderGroups.size() : 0;
            default: return 0;
        }
    }

    @Override
    final int getTabContainerId() {
        return R.id.cate_title_layout;
    }

    @Override
    protected final int mapTabIndex(final int n) {
        // Tab 0 maps to key 0 and every other tab to 3. So tab 1 reads getItemCount(3), which is
        // folderGroups.size(), for example 7 for seven folders.
        return (n == 0) ? 0 : 3;
    }

    @Override
    public final String getTitle() {
        return "video";
    }

    @Override
    public final String getSubtitle() {
        return "2";
    }

    @Override
    public final String getHint() {
        return "12";
    }
}
