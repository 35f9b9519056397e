/*
 * Shows images from the external MediaStore in two switchable lists. The camera list is fed by
 * CameraAlbumUseCase.getPhotos() and the album list by getItems(). createPresenter builds the data
 * source and PhotoLoader once. onSendRequest refreshes only the list for currentTab and rewrites
 * both tab counts. Clicking photoTab or albumTab calls switchTab, which moves the selection, the
 * bold typeface and the base adapter field to the chosen list before filling it. The base tab
 * hooks createTabLists, createTabAdapter and getItemCount return nothing, because both lists are
 * wired here in initViews.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.adapter.BaseFileAdapter;
import com.ai.vshare.home.sharecenter.local.adapter.FileCategoryAdapter;
import com.ai.vshare.home.sharecenter.local.loader.AbstractLoader;
import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.home.sharecenter.local.loader.PhotoLoader;
import com.ai.vshare.home.sharecenter.local.loader2.CameraAlbumUseCase;
import com.ai.vshare.skin.SkinViews;
import com.ai.vshare.util.TypefaceUtils;
import com.share.aio.R;
import com.dorrorex.bean.GroupBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片页面
 */
public final class PhotoFragment extends UriFileFragment<GroupBean> {
    /**
     * Built once by createPresenter and shared by both adapters. setItems and onItemClicked cast
     * it to PhotoLoader.
     */
    private AbstractLoader         presenter3;
    private CameraAlbumUseCase     dataSource;
    /**
     * 0 selects the camera list under photoTab and 1 the album list under albumTab. getTip reports
     * the value as a string.
     */
    private int                    currentTab;
    private TextView               photoTitle;
    private TextView               albumTitle;
    private ListView               cameraList;
    private ListView               photoList;
    private BaseFileAdapter        cameraAdapter;
    private BaseFileAdapter        photoAdapter;
    private FrameLayout            emptyView;
    private TextView               emptyText3;
    private ViewGroup              photoTab;
    private ViewGroup              albumTab;
    private TextView               photoTabTitle;
    private TextView               albumTabTitle;

    public PhotoFragment() {
        super(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.swof_fragment_photo;
    }

    @Override
    protected final void initViews(final View view) {
        super.initViews(view);
        // The empty view, the tab headers and their count labels are found under contentLayout.
        // The lists and item titles are found under view.
        this.emptyView = (FrameLayout) this.contentLayout.findViewById(R.id.layout_empty_view);
        this.emptyText3 = (TextView) this.contentLayout.findViewById(R.id.layout_empty_textview);
        this.photoTab = (ViewGroup) this.contentLayout.findViewById(R.id.swof_pic_install_lv);
        this.albumTab = (ViewGroup) this.contentLayout.findViewById(R.id.swof_pic_disk_lv);
        this.photoTabTitle = (TextView) this.photoTab.findViewById(R.id.cate_title);
        this.albumTabTitle = (TextView) this.albumTab.findViewById(R.id.cate_title);
        this.photoList = (ListView) view.findViewById(R.id.swof_photo_listview);
        // presenter3 is set only by createPresenter, so that must already have run for the
        // adapters to receive a loader.
        this.photoAdapter = new FileCategoryAdapter(view.getContext(), this.presenter3, true, this.photoList);
        // Footers are added before setAdapter because older ListView versions refuse addFooterView
        // once an adapter is set. The footer is passed as not selectable.
        this.photoList.addFooterView(this.createFooterView(), null, false);
        this.photoList.setAdapter(this.photoAdapter);
        this.photoTitle = (TextView) view.findViewById(R.id.item1_title);
        this.photoTitle.setText(AppContext.appContext.getResources().getString(R.string.swof_photo_category_camera));
        this.albumTitle = (TextView) view.findViewById(R.id.item2_title);
        this.albumTitle.setText(AppContext.appContext.getResources().getString(R.string.swof_album));
        this.cameraList = (ListView) view.findViewById(R.id.swof_photo_camera);
        this.cameraAdapter = new FileCategoryAdapter(view.getContext(), this.presenter3, false, this.cameraList);
        this.cameraList.setClickable(false);
        this.cameraList.addFooterView(this.createFooterView(), null, false);
        this.cameraList.setAdapter(this.cameraAdapter);
        // Matches what switchTab(0) leaves behind, but loads no data: the camera list is shown,
        // the empty view hidden, adapter points at cameraAdapter and photoTab is bold.
        this.photoList.setVisibility(View.GONE);
        this.cameraList.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.currentTab = 0;
        this.adapter = this.cameraAdapter;
        this.photoTab.setSelected(true);
        TypefaceUtils.setTypefaceRecursive(this.photoTab, Typeface.DEFAULT_BOLD);
        this.photoTab.setOnClickListener(this);
        this.albumTab.setOnClickListener(this);
        // The two tabs (cate_title in each, item1_title and item2_title) get the theme, which the
        // base leaves out because shouldShowTabs is false.
        SkinViews.applyThemeToGroup((ViewGroup) view.findViewById(this.getTabContainerId()));
    }

    @Override
    protected final LoadListener createPresenter() {
        // The null check keeps a single PhotoLoader and CameraAlbumUseCase per fragment instance,
        // however often the base asks.
        if (this.presenter3 == null) {
            this.dataSource = new CameraAlbumUseCase();
            this.presenter3 = new PhotoLoader(this, this.dataSource);
        }
        return this.presenter3;
    }

    @Override
    public final void onSendRequest(final ArrayList list, final Intent intent) {
        // Does nothing while isAdded() is false. Otherwise only the list of the current tab is
        // refreshed.
        if (!this.isAdded()) {
            return;
        }
        // The list and intent arguments are not read, because data comes from dataSource. A tab
        // value other than 0 or 1 refreshes nothing.
        if (this.currentTab == 1) {
            this.showPhotoContent();
        } else if (this.currentTab == 0) {
            this.showCameraContent();
        }
    }

    private void showCameraContent() {
        final ArrayList<TransportBean> photos = this.dataSource.getPhotos();
        // getPhotos() must not return null. An empty result swaps in the empty view, but the
        // adapter still receives the list either way.
        if (photos.size() == 0) {
            this.showEmptyView();
        } else {
            this.showCameraListView();
        }
        this.cameraAdapter.setItems(photos);
        this.updateTabCounts();
    }

    /**
     * Counts entries whose fileType is 4, skipping null entries, and a null list gives 0. For
     * example, [fileType 4, null, fileType 3, fileType 4] gives 2.
     */
    private static int countImages(final ArrayList<TransportBean> arrayList) {
        int n = 0;
        if (arrayList != null) {
            for (final TransportBean transportBean : arrayList) {
                if (transportBean != null && transportBean.fileType == 4) {
                    ++n;
                }
            }
        }
        return n;
    }

    private void showPhotoContent() {
        final ArrayList<TransportBean> items = this.dataSource.getItems();
        if (items.size() == 0) {
            this.showEmptyView();
        } else {
            this.showPhotoListView();
        }
        this.photoAdapter.setItems(items);
        this.updateTabCounts();
    }

    private void updateTabCounts() {
        // Both labels are rewritten on every refresh, whichever tab is shown. For example, 12
        // matching album entries display as "(12)".
        this.albumTabTitle
                .setText("(" + countImages(this.dataSource.getItems()) + ")");
        this.photoTabTitle
                .setText("(" + countImages(this.dataSource.getPhotos()) + ")");
    }

    private void showPhotoListView() {
        this.photoList.setVisibility(View.VISIBLE);
        this.cameraList.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
    }

    private void showCameraListView() {
        this.cameraList.setVisibility(View.VISIBLE);
        this.photoList.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        this.photoList.setVisibility(View.GONE);
        this.cameraList.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
        this.emptyText3.setText(this.getEmptyHint(this.getActivity()));
    }

    /**
     * Only 0 selects the camera side. Any other value gets the album styling and photoAdapter, but
     * only 1 loads content, and the value is still stored in currentTab.
     */
    private void switchTab(final int currentTab) {
        if (currentTab == 0) {
            this.photoTab.setSelected(true);
            this.albumTab.setSelected(false);
            this.adapter = this.cameraAdapter;
            TypefaceUtils.setTypefaceRecursive(this.photoTab, Typeface.DEFAULT_BOLD);
            TypefaceUtils.setTypefaceRecursive(this.albumTab, Typeface.DEFAULT);
        } else {
            this.photoTab.setSelected(false);
            this.albumTab.setSelected(true);
            this.adapter = this.photoAdapter;
            TypefaceUtils.setTypefaceRecursive(this.photoTab, Typeface.DEFAULT);
            TypefaceUtils.setTypefaceRecursive(this.albumTab, Typeface.DEFAULT_BOLD);
        }
        // Content loads before currentTab changes. The show methods do not read currentTab, so
        // this order does not affect what they display.
        if (currentTab == 1) {
            this.showPhotoContent();
        } else if (currentTab == 0) {
            this.showCameraContent();
        }
        this.currentTab = currentTab;
    }

    @Override
    protected final String getEmptyHint(final Context context) {
        // The context argument is ignored. Both strings come from the application context, with
        // the photos tab name placed into the empty_content format.
        return String.format(AppContext.appContext.getResources().getString(R.string.empty_content),
                AppContext.appContext.getResources().getString(R.string.swof_tab_name_phontos));
    }

    @Override
    public final void onVisibilityChanged(final boolean onVisibilityChanged) {
        // The null checks cover calls that arrive before initViews has created the adapters.
        if (this.photoAdapter != null) {
            this.photoAdapter.updateSelectStates(onVisibilityChanged);
        }
        if (this.cameraAdapter != null) {
            this.cameraAdapter.updateSelectStates(onVisibilityChanged);
        }
    }

    @Override
    public final void onClick(final View view) {
        // Each tab click switches lists and logs a "ck" event with its own action value. Every
        // other view goes to the base handler.
        if (view == this.photoTab) {
            this.switchTab(0);
            final WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "ck";
            builder.module = "home";
            builder.page = "photo";
            builder.action = "p_camera";
            builder.send();
        } else if (view == this.albumTab) {
            this.switchTab(1);
            final WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "ck";
            builder.module = "home";
            builder.page = "photo";
            builder.action = "p_blume";
            builder.send();
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected final void resetStates() {
    }

    @Override
    final ListView[] createTabLists(final View view) {
        // Returns an empty array because both lists are created in initViews instead.
        return new ListView[0];
    }

    @Override
    final BaseFileAdapter createTabAdapter(final int n) {
        return null;
    }

    @Override
    final int getItemCount(final int n) {
        return 0;
    }

    @Override
    public final String getTip() {
        // Yields "0" or "1", which CategoryPagerFragment returns from getCurrentTabId.
        return String.valueOf(this.currentTab);
    }

    @Override
    public final void setItems(final List list) {
        // After the base handles the list, the current tab is loaded again through PhotoLoader
        // with currentTab as the key.
        super.setItems(list);
        ((PhotoLoader) this.presenter3).loadByPhotoKey(this.currentTab);
    }

    @Override
    protected final boolean shouldShowTabs() {
        return false;
    }

    @Override
    public final void onItemClicked(final TransportBean transportBean) {
        super.onItemClicked(transportBean);
        // After the base click handling, a tapped item whose file no longer exists shows a toast
        // and reloads the current tab. Items with a null path skip this check.
        if (transportBean != null && transportBean.filePath != null && !new File(
                transportBean.filePath).exists()) {
            ToastUtils.showToast(this.getActivity(), AppContext.appContext.getResources().getString(
                    R.string.swof_file_not_exist), 0);
            ((PhotoLoader) this.presenter3).loadByPhotoKey(this.currentTab);
        }
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    final int getTabContainerId() {
        // initViews themes the views inside this container, which hold the two tab headers.
        return R.id.swof_pic_select_container;
    }

    @Override
    public final String getTitle() {
        return "photo";
    }

    @Override
    public final String getSubtitle() {
        return "3";
    }

    @Override
    public final String getHint() {
        // CategoryPagerFragment returns this value from getCurrentPageId.
        return "13";
    }
}
