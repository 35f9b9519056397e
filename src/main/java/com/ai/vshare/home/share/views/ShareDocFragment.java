/*
 * Document browser fragment that walks folders. Its start path comes from the arguments, and each
 * folder click or breadcrumb click loads a path through the FilePresenter. isReady steps back to
 * the parent folder until the start path is reached again. loadedPath records the folder last
 * requested so that repeated loads of the same path are skipped, while currentPath stays the root
 * that both breadcrumbs start from. Two breadcrumb widgets, one in the list header and one in the
 * empty view, are kept on the same path, and showItems switches between the list and the empty
 * view.
 */
package com.ai.vshare.home.share.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.folderopen.FolderOpenActivity;
import com.ai.vshare.home.share.contract.ShareContract;
import com.ai.vshare.home.share.loader.FileLoader;
import com.ai.vshare.home.share.presenter.FilePresenter;
import com.ai.vshare.home.share.views.adapter.DocListAdapter;
import com.ai.vshare.peer.callback.CompletionCallback;
import com.ai.vshare.widget.CrumbPathWidget;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileTreeHelper;
import com.dorrorex.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文档界面
 */
public final class ShareDocFragment extends ShareBaseFragment<TransportBean> implements
        CompletionCallback {
    /**
     * currentPath is the root this fragment starts from and loadedPath is the folder last
     * requested; an empty loadedPath lets the first loadPath go through.
     */
    private String currentPath = null, defaultName, loadedPath = "";
    protected CrumbPathWidget pathWidget;
    private CrumbPathWidget emptyPathWidget;
    private int viewType = 0;
    private View emptyView2;
    private boolean showCheckView;
    /**
     * Created lazily by createPresenter during onCreate, before onViewReady hands it to the
     * adapter.
     */
    protected FilePresenter docPresenter;

    /**
     * viewType picks the page id, where 0 gives "dl"; instances built here always have the check
     * view turned off.
     */
    public static ShareDocFragment newInstance(int itemType, String defaultName, String path) {
        ShareDocFragment fragment = new ShareDocFragment();
        Bundle bundle = new Bundle();
        bundle.putString("default_name", defaultName);
        bundle.putString("path", path);
        bundle.putInt("view_type", itemType);
        bundle.putBoolean("show_check_view", false);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onViewReady(View oldContentView) {
        super.onViewReady(oldContentView);
        currentPath = getArguments().getString("path", "");
        defaultName = getArguments().getString("default_name", "");
        // The root "/" is replaced by the selected storage. A single path becomes the root and is
        // labelled as the SD card, two or more paths keep the label "/", and a null list returns
        // before the list is built.
        if ("/".equals(currentPath)) {
            final List<String> paths = FileTreeHelper.getSelectedPaths();
            if (paths == null) {
                return;
            }
            if (paths.size() == 1) {
                currentPath = paths.get(0);
                defaultName = getResources().getString(R.string.swof_sd_card);
            } else if (paths.size() >= 2) {
                defaultName = "/";
            }
        }
        // Trims a trailing separator from paths longer than two characters, so "/sdcard/" becomes
        // "/sdcard"; shorter paths are left unchanged.
        if (currentPath.length() > 2 && currentPath.endsWith(File.separator)) {
            currentPath = currentPath.substring(0, currentPath.length() - 1);
        }
        // Defaults to 6 when the argument is absent, which getPageId reports as "file".
        viewType = getArguments().getInt("view_type", 6);
        showCheckView = getArguments().getBoolean("show_check_view");
        listView = (ListView) oldContentView.findViewById(R.id.swof_doc_listview);
        emptyView2 = oldContentView.findViewById(R.id.swof_tab_doc_empty_view);
        TextView emptyTextView = (TextView) emptyView2.findViewById(R.id.layout_empty_textview);
        emptyTextView.setText(getEmptyHint(emptyView2.getContext()));
        adapter = new DocListAdapter(this, AppContext.appContext, new DocListAdapter
                .FolderClickListener() {
            @Override
            public void onFolderClick(String path) {
                loadPath(path);
            }
        }, docPresenter, (ListView) listView, showCheckView);
        final CrumbPathWidget.OnPathClickListener pathClickListener = new CrumbPathWidget
                .OnPathClickListener() {
            @Override
            public final void onPathClick(String item) {
                loadPath(item);
            }
        };
        LinearLayout crumbHeader = createCrumbHeader();
        ((ListView) listView).addHeaderView(crumbHeader);
        ((ListView) listView).addFooterView(createEmptyFooter(), null, false);
        ((ListView) listView).setAdapter(adapter);
        pathWidget = (CrumbPathWidget) crumbHeader.findViewById(R.id.swof_navi);
        pathWidget.setEnabled(true);
        pathWidget.setOnPathClickListener(pathClickListener);
        emptyPathWidget = (CrumbPathWidget) emptyView2.findViewById(R.id.swof_navi_empty);
        emptyPathWidget.setEnabled(true);
        emptyPathWidget.setOnPathClickListener(pathClickListener);
        // Reset so that the loadPath call below always runs, even when the view is recreated for
        // the same path.
        loadedPath = "";
        pathWidget.setRootPathInfo(currentPath, defaultName, currentPath);
        emptyPathWidget.setRootPathInfo(currentPath, defaultName, currentPath);
        loadPath(currentPath);
    }

    @Override
    protected final ShareContract.SharePresenter createPresenter() {
        if (docPresenter == null) {
            docPresenter = new FilePresenter(this, new FileLoader());
        }
        return docPresenter;
    }

    @Override
    protected final String getEmptyHint(Context context) {
        return context.getResources().getString(R.string.empty_content_two);
    }

    @Override
    public final String getPageId() {
        if (viewType == 0) {
            return "dl";
        }
        return "file";
    }

    /**
     * Returns false for null or for the path already loaded. Otherwise it records the path, asks
     * the presenter to load it, moves both breadcrumbs and shows the spinner. isReady uses the
     * result to tell whether it consumed the back step.
     */
    private boolean loadPath(String path) {
        if (path == null) {
            return false;
        }
        if (StringUtils.contentEquals(path, loadedPath)) {
            return false;
        }
        loadedPath = path;
        docPresenter.loadPath(loadedPath);
        updatePathWidgets(path);
        showLoading();
        return true;
    }

    private void updatePathWidgets(String path) {
        pathWidget.setPath(path);
        emptyPathWidget.setPath(path);
    }

    @Override
    public final void showItems(ArrayList<TransportBean> files) {
        // Null or empty results switch to the empty view, whose breadcrumb still shows the path so
        // the user can navigate elsewhere.
        if (files == null || files.size() == 0) {
            showEmptyState();
            return;
        }
        listView.setVisibility(View.VISIBLE);
        emptyView2.setVisibility(View.GONE);
        adapter.setItems(files);
        ((ListView) listView).setSelection(0);
    }

    @Override
    public final boolean isReady() {
        // Back handling first closes an open menu, then goes up one folder per call. It returns
        // false when no path is set or when the root is reached (compared ignoring case), which
        // leaves the back press to the host.
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
            return true;
        }
        if (currentPath == null) {
            return false;
        }
        if (currentPath.equalsIgnoreCase(loadedPath)) {
            return false;
        }
        return loadPath(FileTreeHelper.getParentPath(loadedPath));
    }

    @Override
    protected final void showEmptyState() {
        // Overrides the base version to use this fragment's own empty view and list, so the shared
        // empty pane is left untouched.
        emptyView2.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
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
    public final void onCompleted() {
        // Reloads the current folder and skips loadPath's same-path check, so the breadcrumbs and
        // the spinner are left as they are.
        docPresenter.loadPath(loadedPath);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_share_doc;
    }

    public final boolean shouldShowBackButton() {
        // True for any host other than FolderOpenActivity; in that activity it follows the
        // activity's selectMode.
        if (getActivity() instanceof FolderOpenActivity) {
            return ((FolderOpenActivity) getActivity()).selectMode;
        }
        return true;
    }

    @Override
    public final String getCategory() {
        return "home";
    }
}
