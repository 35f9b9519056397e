/*
 * Browses local folders, or a virtual record, in a list topped by a breadcrumb path header.
 * initViews reads the arguments, resolves the root path and either sets up virtual-record loading
 * or calls navigateTo on the initial path. navigateTo asks the DirectoryLoader to load a folder
 * and updates both breadcrumbs. The loaded rows come back through onSendRequest, which shows the
 * list or the empty view and scrolls to a remembered entry. isReady steps back one level at a
 * time, stopping at the root, and stores the left folder in pendingPath so it can be scrolled into
 * view. browsedPath is the folder on screen, while currentPath holds the resolved root.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.contract.PathProvider;
import com.ai.vshare.home.sharecenter.local.adapter.DirectoryLoader;
import com.ai.vshare.home.sharecenter.local.adapter.FileListAdapter;
import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.home.sharecenter.local.loader2.VirtualRecordUseCase;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.widget.CrumbPathWidget;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileTreeHelper;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFilesFragment extends BaseFileFragment<TransportBean> implements PathProvider {
    /**
     * Root of the browsable tree after initViews resolves it; isReady stops going up once
     * browsedPath equals it.
     */
    private String currentPath = null;
    /**
     * 初始路径
     */
    private String initialPath = null;
    /**
     * 根路径的显示名称
     */
    private String defaultName;

    /**
     * Passed to the loader with every load.
     */
    protected boolean showFolders = false;
    /**
     * 是否显示根目录
     */
    protected boolean showRoot = false;

    protected boolean showCheckView;
    private TextView emptyText2;
    protected View emptyView;
    /**
     * 返回上级目录后用于定位到之前所在的条目
     */
    public String pendingPath;

    /**
     * Folder currently on screen. navigateTo skips a path equal to it.
     */
    private String browsedPath = "";
    private int viewType = 0;
    private boolean managerByViewPager = false;
    /**
     * Non-zero selects virtual-record mode, in which the loader is given a record intent instead
     * of a folder path.
     */
    protected int fileId = 0;
    /**
     * Name of an entry to scroll to after the first load; it is cleared once used.
     */
    protected String fileName = null;
    protected CrumbPathWidget crumbPath;
    protected CrumbPathWidget emptyCrumbPath;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A fragment not hosted by a view pager counts as visible from creation.
        this.managerByViewPager = getArguments().getBoolean("manager_by_view_pager");
        if (!this.managerByViewPager) {
            this.visible = true;
        }
    }

    @Override
    public final void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        if (z) {
            this.visible = false;
            this.titleBar.onVisibilityChanged(true);
            return;
        }
        this.visible = true;
        this.titleBar.onVisibilityChanged(true);
    }

    public static LocalFilesFragment newInstance(int i, String str, String str2, boolean z, boolean z2) {
        // Delegates with a null file name, so no entry is scrolled to on load.
        return newInstance(null, i, str, str2, z, z2);
    }

    public static LocalFilesFragment newInstance(String str, int i, String str2, String str3, boolean z, boolean z2) {
        LocalFilesFragment localFilesFragment = new LocalFilesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("default_name", str2);
        bundle.putString("path", str3);
        bundle.putInt("view_type", i);
        bundle.putBoolean("show_check_view", z);
        bundle.putBoolean("manager_by_view_pager", z2);
        // Both folder and root flags are always stored as false.
        bundle.putBoolean("show_folder", false);
        bundle.putBoolean("show_root", false);
        if (str != null) {
            bundle.putString("file_name", str);
        }
        localFilesFragment.setArguments(bundle);
        return localFilesFragment;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.swof_fragment_share_all_files;
    }

    @Override
    protected final void initViews(View view) {
        super.initViews(view);
        this.initialPath = getArguments().getString("path", "");
        this.currentPath = getArguments().getString("path", "");
        // Arguments without "id" give 0 here, which selects the plain folder branch below.
        this.fileId = getArguments().getInt("id");
        this.defaultName = getArguments().getString("default_name", "");
        this.fileName = getArguments().getString("file_name", null);
        // At "/" or with showRoot set, the root comes from the selected storage paths. One path
        // becomes the root, with the storage label as its name. Two or more keep "/". An empty
        // list leaves the path unchanged. A null list returns before the list and breadcrumbs are
        // set up.
        if ("/".equals(this.currentPath) || this.showRoot) {
            List<String> selectedPaths = FileTreeHelper.getSelectedPaths();
            if (!(selectedPaths != null)) {
                return;
            }
            if (selectedPaths.size() == 1) {
                this.currentPath = (String) selectedPaths.get(0);
                this.defaultName = AppContext.appContext.getResources().getString(R.string.swof_storage);
            } else if (selectedPaths.size() >= 2) {
                this.currentPath = "/";
                this.defaultName = "/";
            }
        }
        // Trailing separators are removed so later case-insensitive comparisons with browsed paths
        // line up.
        this.currentPath = trimTrailingSeparator(this.currentPath);
        this.initialPath = trimTrailingSeparator(this.initialPath);
        this.viewType = getArguments().getInt("view_type", 6);
        this.showCheckView = getArguments().getBoolean("show_check_view");
        this.listView = (ListView) view.findViewById(R.id.swof_doc_listview);
        this.emptyView = view.findViewById(R.id.swof_tab_doc_empty_view);
        this.emptyText2 = (TextView) this.emptyView.findViewById(R.id.layout_empty_textview);
        this.emptyText2.setText(getEmptyHint(this.emptyView.getContext()));
        setupList();
        // In virtual-record mode the loader gets an intent carrying the record id and an empty
        // path. browsedPath stays "" and no navigateTo call is made.
        if (this.fileId != 0 && (this.presenter instanceof DirectoryLoader)) {
            DirectoryLoader directoryLoader = (DirectoryLoader) this.presenter;
            int i = this.fileId;
            Intent intent = new Intent();
            intent.putExtra("keyType", "VIRTURAL");
            intent.putExtra("keyRecordId", i);
            directoryLoader.intent = intent;
            directoryLoader.path = "";
            this.crumbPath.setRootPathInfo(this.currentPath, this.defaultName, this.currentPath);
            this.emptyCrumbPath.setRootPathInfo(this.currentPath, this.defaultName, this.currentPath);
            updateCrumbPath(this.currentPath);
        } else {
            // Resetting browsedPath guarantees navigateTo does not skip the initial path as a
            // duplicate.
            this.browsedPath = "";
            this.crumbPath.setRootPathInfo(this.currentPath, this.defaultName, this.currentPath);
            this.emptyCrumbPath.setRootPathInfo(this.currentPath, this.defaultName, this.currentPath);
            navigateTo(this.initialPath);
        }
        this.emptyText2.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
        ((ImageView) view.findViewById(R.id.layout_empty_imageview)).setImageDrawable(SkinResources.SkinHolder.getInstance().getDrawable2(R.drawable.skin_default_swof_icon_empty_page));
    }

    private static String trimTrailingSeparator(String str) {
        // Strips one trailing separator. "/sdcard/" becomes "/sdcard", while "/" stays as is
        // because its length is below 2.
        return (str.length() < 2 || !str.endsWith(File.separator)) ? str : str.substring(0, str.length() - 1);
    }

    @Override
    protected final LoadListener createPresenter() {
        // The loader is created once and reused on later calls.
        if (this.presenter == null) {
            this.presenter = new DirectoryLoader(this, new VirtualRecordUseCase());
        }
        return this.presenter;
    }

    @Override
    protected final String getEmptyHint(Context context) {
        return AppContext.appContext.getResources().getString(R.string.empty_content_two);
    }

    @Override
    public final String getTitle() {
        // View type 0 reports "dl"/"6"; any other type, including the default 6, reports
        // "file"/"5".
        return this.viewType == 0 ? "dl" : "file";
    }

    @Override
    public final String getSubtitle() {
        return this.viewType == 0 ? "6" : "5";
    }

    @Override
    public final String getHint() {
        return "18";
    }

    @Override
    public final String getTip() {
        return "-1";
    }

    protected void setupList() {
        this.adapter = new FileListAdapter(AppContext.appContext, new FileListAdapter.ItemListener() {
            @Override
            public final void onItemClick(String str) {
                LocalFilesFragment.this.navigateTo(str);
            }
        }, this.presenter, (ListView) this.listView, this.showCheckView, this.fileId != 0);
        ListView listView2 = (ListView) this.listView;
        LinearLayout createPathHeader = createPathHeader();
        // The header and footer are added before setAdapter, which older ListView versions
        // require. The footer is registered as not selectable.
        listView2.addHeaderView(createPathHeader);
        listView2.addFooterView(createFooterView(), null, false);
        listView2.setAdapter(this.adapter);
        CrumbPathWidget.OnPathClickListener pathClickListener = new CrumbPathWidget.OnPathClickListener() {
            @Override
            public final void onPathClick(String str) {
                // Breadcrumb taps are ignored when there is no check view and the item count is 1.
                // Clearing pendingPath avoids scrolling to a stale entry after a jump.
                if (LocalFilesFragment.this.showCheckView || LocalFilesFragment.this.getDepth() != 1) {
                    LocalFilesFragment.this.pendingPath = null;
                    LocalFilesFragment.this.navigateTo(str);
                }
            }
        };
        this.crumbPath = (CrumbPathWidget) createPathHeader.findViewById(R.id.swof_navi);
        this.crumbPath.setEnabled(true);
        this.crumbPath.setOnPathClickListener(pathClickListener);
        // The empty view's breadcrumb shares the listener, so navigation still works when the
        // folder is empty.
        this.emptyCrumbPath = (CrumbPathWidget) this.emptyView.findViewById(R.id.swof_navi_empty);
        this.emptyCrumbPath.setEnabled(true);
        this.emptyCrumbPath.setOnPathClickListener(pathClickListener);
    }

    public final boolean navigateTo(String str) {
        if (str == null) {
            return false;
        }
        // Returns false for null or for the folder already shown, so a repeated tap reloads
        // nothing. Example: at "/sdcard", navigateTo("/sdcard/DCIM") loads and returns true, and a
        // second identical call returns false.
        if (StringUtils.contentEquals(str, this.browsedPath)) {
            return false;
        }
        this.browsedPath = str;
        if (this.presenter instanceof DirectoryLoader) {
            ((DirectoryLoader) this.presenter).loadPath(this.browsedPath, this.showFolders);
            this.presenter.reload();
        }
        updateCrumbPath(str);
        refreshList();
        return true;
    }

    /**
     * 1 while the host is in selection mode (the loaders' item count, which switches the adapters
     * into check mode).
     */
    private int getDepth() {
        return this.presenter.getItemCount();
    }

    /**
     * Redraws the rows after the path changed.
     */
    private void refreshList() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    private void updateCrumbPath(String str) {
        this.crumbPath.setPath(str);
        this.emptyCrumbPath.setPath(str);
    }

    @Override
    public void onSendRequest(ArrayList<TransportBean> arrayList, Intent intent) {
        // Null or empty results show the empty view. The items are still passed to the adapter,
        // which clears the old rows.
        if (arrayList == null || arrayList.size() == 0) {
            resetStates();
        } else {
            this.listView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }
        this.adapter.setItems(arrayList);
        // A pending file name takes priority: the first row whose ownerName matches is scrolled
        // to. The name is cleared even when nothing matched, so only the first load uses it.
        if (this.fileName != null) {
            int i = 0;
            while (true) {
                if (arrayList == null || i >= arrayList.size()) {
                    break;
                } else if (StringUtils.contentEquals(((TransportBean) arrayList.get(i)).ownerName, this.fileName)) {
                    scrollToItem(i);
                    break;
                } else {
                    i++;
                }
            }
            this.fileName = null;
            return;
        }
        if (this.adapter instanceof FileListAdapter) {
            // Otherwise, after going up a level, the row of the folder just left is scrolled into
            // view.
            scrollToItem(((FileListAdapter) this.adapter).indexOfId(this.pendingPath));
        }
    }

    private void scrollToItem(final int i) {
        // Posted so the selection is applied after the list has taken the new items.
        this.listView.post(new Runnable() {
            @Override
            public final void run() {
                // The path header sits above the rows, so the row index is shifted by it.
                ListView list = (ListView) LocalFilesFragment.this.listView;
                list.setSelection(i + list.getHeaderViewsCount());
            }
        });
    }

    @Override
    protected final void resetStates() {
        this.emptyView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);
    }

    @Override
    public final boolean isReady() {
        // Checked in order: an open loader dialog is dismissed first. Then, without a check view
        // and with an item count of 1, the loading state is turned off. Each returns true as
        // handled.
        if (this.dataLoader != null && this.dataLoader.isShowing()) {
            this.dataLoader.dismiss();
            return true;
        } else if (!this.showCheckView && getDepth() == 1) {
            this.presenter.setLoadingState(false);
            return true;
        } else if (this.currentPath == null) {
            return false;
        } else {
            // At the root (case-insensitive) there is nothing above, so false is returned.
            // Otherwise the current folder is remembered in pendingPath and the parent path from
            // FileTreeHelper is loaded. For example, with root "/sdcard" and browsedPath
            // "/sdcard/DCIM", pendingPath becomes "/sdcard/DCIM".
            if (this.currentPath.equalsIgnoreCase(this.browsedPath)) {
                return false;
            }
            this.pendingPath = this.browsedPath;
            return navigateTo(FileTreeHelper.getParentPath(this.pendingPath));
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final String getCurrentPath() {
        // Reports the folder on screen, not the resolved root.
        return this.browsedPath;
    }

    @Override
    public final void setAllSelected(boolean z) {
        // The flag is not read here. Rows are redrawn, and in plain folder mode the current folder
        // is reloaded.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        if (this.fileId == 0 && (this.presenter instanceof DirectoryLoader)) {
            ((DirectoryLoader) this.presenter).loadPath(this.browsedPath, this.showFolders);
            this.presenter.reload();
        }
    }
}
