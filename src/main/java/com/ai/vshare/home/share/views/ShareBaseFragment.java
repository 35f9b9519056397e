/*
 * Base fragment for the share screens that list transferable items. It inflates a common frame of
 * loading, error, empty and content panes and places the subclass layout from getLayoutId inside
 * the content pane, and the presenter drives the visible state through the show and hide methods.
 * The presenter comes from createPresenter in onCreate, and a click on the error pane asks it to
 * refresh. The fragment registers with TransferManager3 as a connection listener in onAttach and
 * onResume and removes itself in onPause. It takes the title bar from a HomeActivity or
 * FolderOpenActivity host so that edit mode can hook the shared titleBarListener into it, and item
 * selection and deletion send click statistics through WaLog, tagged with the subclass's category
 * and page id.
 */
package com.ai.vshare.home.share.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ai.vshare.base.BaseFragment;
import com.ai.vshare.contract.EditModeController;
import com.ai.vshare.dialog.MenuDialog;
import com.ai.vshare.home.HomeActivity;
import com.ai.vshare.home.sharecenter.local.folderopen.FolderOpenActivity;
import com.ai.vshare.home.share.contract.ShareContract;
import com.ai.vshare.home.share.views.adapter.ShareListAdapter;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.NullChecks;
import com.ai.vshare.widget.SelectView;
import com.ai.vshare.widget.UCShareTitleBar;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.Readiness;
import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.stat.WaLog;
import com.dorrorex.config.TransferManager;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileUtils;

/**
 * 传送内容界面的基类
 */
public abstract class ShareBaseFragment<T extends TransportBean> extends BaseFragment implements View
        .OnClickListener, ShareContract.ShareView<T>, Readiness, VisibilityListener {
    /**
     * Created once in onCreate from createPresenter, refreshed on error-pane clicks and
     * unregistered in onDestroy.
     */
    protected ShareContract.SharePresenter presenter;
    /**
     * Null until a subclass builds its list, so the title-bar callbacks and deleteItem check it
     * before use.
     */
    protected ShareListAdapter adapter;
    protected FrameLayout contentLayout;
    protected AbsListView listView;
    private ProgressBar loadingView;
    private FrameLayout errorView;
    private FrameLayout emptyView;
    private TextView emptyTextView;
    /**
     * Set only through setEditMode; onResume re-hooks the title bar listener only while it is
     * true, and the listener's callbacks do nothing while it is false.
     */
    protected boolean editing;
    protected MenuDialog menuDialog;
    protected UCShareTitleBar titleBar;

    @Override
    public boolean isEditing() {
        return false;
    }

    /**
     * Shared callback handed to the title bar whenever edit mode is switched on; its methods act
     * only while editing and an adapter exists.
     */
    EditModeController titleBarListener = new EditModeController() {
        @Override
        public final void onDelete() {
        }

        @Override
        public final void onSelectAll() {
            if (editing && adapter != null) adapter.unselectAll();
        }

        @Override
        public final void onExitEditMode() {
            if (editing && adapter != null) adapter.selectAll();
        }

        @Override
        public final void onEnterEditMode() {
        }

        @Override
        public final boolean isEditMode() {
            // Reports edit mode as active only when every item is selected, not merely when the
            // editing flag is set.
            return editing && adapter != null && adapter.isAllSelected();
        }
    };

    /**
     * Called once from onCreate; a null result makes onCreate fail with an exception.
     */
    protected abstract ShareContract.SharePresenter createPresenter();

    /**
     * Text for the shared empty pane, read once in onViewReady.
     */
    protected abstract String getEmptyHint(Context context);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = NullChecks.requireNonNull(createPresenter());
        if (presenter == null) {
            throw new IllegalArgumentException("SubClass of BaseFragment must offer none-null " +
                    "IPresenter by getPresenter()");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Joined again after onPause left, so queue changes keep reaching the rows.
        TransferManager3.getInstance().addConnectionListener(this);
        // The select listener is re-hooked only in edit mode, and the title bar is reset to the
        // not-selected state.
        if (titleBar != null && editing) {
            titleBar.addSelectListener(titleBarListener);
            titleBar.setSelectState(false);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.release();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering at attach lets events arrive before the first onResume; onPause removes the
        // registration again.
        TransferManager3.getInstance().addConnectionListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TransferManager3.getInstance().removeConnectionListener(this);
    }

    /**
     * The presenter lives as long as the fragment: unregister() drops its view for good, so it
     * runs here and not on every pause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unregister();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass layout is inflated with attachToRoot true, so its views become children of
        // layout_content inside the common frame.
        View oldContentView = inflater.inflate(R.layout.share_fragment_base_layout, container, false);
        FrameLayout content = (FrameLayout) oldContentView.findViewById(R.id.layout_content);
        inflater.inflate(getLayoutId(), content, true);
        return oldContentView;
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);
        loadingView = (ProgressBar) view.findViewById(R.id.layout_loading);
        contentLayout = (FrameLayout) view.findViewById(R.id.layout_content);
        errorView = (FrameLayout) view.findViewById(R.id.layout_error);
        // Only the error pane gets this fragment as its click listener, which is what onClick
        // relies on to start a retry.
        errorView.setOnClickListener(this);
        emptyView = (FrameLayout) view.findViewById(R.id.layout_empty_view);
        emptyTextView = (TextView) emptyView.findViewById(R.id.layout_empty_textview);
        emptyTextView.setText(getEmptyHint(emptyTextView.getContext()));
        // The title bar is found only for these two host activities; under any other host it stays
        // null and the edit-mode calls skip it.
        if (getActivity() instanceof HomeActivity) {
            titleBar = ((HomeActivity) getActivity()).titleBar;
        }
        if (getActivity() instanceof FolderOpenActivity) {
            titleBar = ((FolderOpenActivity) getActivity()).getTitleBar();
        }
    }

    @Override
    public final void showLoading() {
        // Each toggle changes one pane, and callers combine them as showEmptyState does; they need
        // onViewReady to have run, or the view fields are still null.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public final void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showError() {
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideContent() {
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public final void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public final void hideError() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public final void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Logs only when an item becomes selected; deselecting plays the animation only. The action is
     * "lk" while the transfer manager is connected and "uk" otherwise. The file size, file type
     * and file suffix travel in size, fileType and the resource type (suf).
     */
    @Override
    public final void onItemSelected(SelectView selectView, ImageView thumbView, boolean selected,
                                     TransportBean info) {
        AppUtils.selectItemWithAnimation(getActivity(), selectView, thumbView, selected, info);
        if (selected) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "ck";
            builder.module = getCategory();
            builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
            builder.ckUrl = "item";
            builder.size = String.valueOf(info.fileSize);
            // addParam and setResourceType return builders, and the remaining fields are set on
            // those returned builders before send.
            WaLog.Builder kltnBuilder = builder.addParam("kltn", getPageId());
            kltnBuilder.fileType = String.valueOf(info.fileType);
            WaLog.Builder positionBuilder = kltnBuilder.setResourceType(FileUtils.getFileSuffix(info.filePath, false));
            positionBuilder.page = getPageId();
            positionBuilder.send();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == errorView) {
            presenter.refresh();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Asks the adapter to refresh its item states on any visibility change, whether the
        // fragment is shown or hidden.
        if (adapter != null) {
            adapter.refreshStates();
        }
    }

    @Override
    public void onItemPreview(TransportBean info, ShareListAdapter adapter, View thumb, float offset) {
    }

    @Override
    public final void onItemClick3(T item) {
        // Passes the fragment's current adapter, which may still be null if the list has not been
        // built yet.
        onItemClick2(item, adapter);
    }

    /**
     * Removes one item in order: the file on disk only when isChecked, then the list row, then its
     * TransferManager3 file and receive entries, and finally a "del" click log. Removing the last
     * row switches to the empty state.
     */
    protected void deleteItem(ShareListAdapter adapter, TransportBean item, boolean isChecked) {
        if (isChecked) {
            FileUtils.deleteFileAsync(item.filePath);
        }
        if (adapter != null) {
            adapter.removeItem(item);
            if (adapter.getCount() == 0) {
                showEmptyState();
            }
        }
        TransferManager3.getInstance().removeFileEntry(item);
        TransferManager3.getInstance().removeFromReceiveMap(item);
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "ck";
        builder.module = getCategory();
        builder.page = getPageId();
        builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
        builder.size = String.valueOf(item.fileSize);
        WaLog.Builder positionBuilder = builder.setResourceType(FileUtils.getFileSuffix(item.filePath, false));
        positionBuilder.ckUrl = "del";
        positionBuilder.send();
    }

    /**
     * Shows only the empty pane and hides the error, loading and content panes; subclasses may
     * override it with their own empty view.
     */
    protected void showEmptyState() {
        showEmpty();
        hideError();
        hideLoading();
        hideContent();
    }

    protected final View createEmptyHeader() {
        View opratView = LayoutInflater.from(AppContext.appContext).inflate(R.layout
                .header_empty, contentLayout, false);
        // List params are used because the view is added as a list header, and contentLayout
        // serves only as the inflation parent; the height comes from view_header_height.
        opratView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) AppContext.appContext.getResources().getDimension(R.dimen
                        .view_header_height)));
        opratView.setBackgroundDrawable(null);
        return opratView;
    }

    protected final LinearLayout createCrumbHeader() {
        LinearLayout crumbHeader = (LinearLayout) LayoutInflater.from(AppContext.appContext)
                .inflate(R.layout.header_crumb_path, contentLayout, false);
        // Full width and wrap-content height, so the header grows with the breadcrumb it holds.
        crumbHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return crumbHeader;
    }

    protected View createEmptyFooter() {
        View opratView = LayoutInflater.from(AppContext.appContext).inflate(R.layout.footer_empty,
                contentLayout, false);
        // Fixed height from view_footer_height, which leaves blank space below the last list row.
        opratView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) AppContext.appContext.getResources().getDimension(R.dimen
                        .view_footer_height)));
        return opratView;
    }

    /**
     * The listener is attached only when edit mode is turned on; turning it off just clears the
     * flag.
     */
    public void setEditMode(boolean editMode) {
        this.editing = editMode;
        if (editMode && titleBar != null) {
            titleBar.addSelectListener(titleBarListener);
            titleBar.setSelectState(false);
        }
    }

    @Override
    public void exitEditMode() {
        // Leaves the editing flag set and only resets the title bar's select state.
        if (editing && titleBar != null) {
            titleBar.setSelectState(false);
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
