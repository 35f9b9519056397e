/*
 * Base class for the local file-list tab fragments. It inflates a shared shell with loading,
 * content, error and empty panes, then inflates the subclass layout inside the content pane. The
 * presenter from createPresenter is made in onCreate, refreshed in onActivityCreated, and reports
 * back through the pane show and hide callbacks. setUserVisibleHint marks the tab visible or
 * hidden, and while visible it registers the title bar, bottom bar and connection listeners. Those
 * listeners act on the current adapter only when the tab is visible. Item selection and clicks
 * send stats, using the page codes that subclasses supply.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.vshare.contract.BottomViewProvider;
import com.ai.vshare.contract.EditModeController;
import com.ai.vshare.contract.ItemConsumer;
import com.ai.vshare.contract.LabelProvider;
import com.ai.vshare.contract.SelectableView;
import com.ai.vshare.contract.TitleBarProvider;
import com.ai.vshare.contract.VisibilityController;
import com.ai.vshare.filemanager.FileManagerActivity;
import com.ai.vshare.home.sharecenter.local.SwofActivity;
import com.ai.vshare.home.sharecenter.local.adapter.BaseFileAdapter;
import com.ai.vshare.home.sharecenter.local.dialog.PopupDialog;
import com.ai.vshare.home.sharecenter.local.folderopen.FileManagerBottomView;
import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.home.sharecenter.local.view.SelectItemListener;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.widget.SelectView;
import com.ai.vshare.widget.UCShareTitleBar;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.Readiness;
import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.stat.StatLogger;
import com.dorrorex.stat.WaLog;
import com.dorrorex.config.TransferManager;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileUtils;

import java.util.List;

public abstract class BaseFileFragment<Bean extends TransportBean> extends Fragment
        implements View.OnClickListener, SelectItemListener<Bean>,
        SelectableView, ItemConsumer, LabelProvider, Readiness, VisibilityListener {

    /** 是否当前显示的tab */
    protected boolean visible;

    protected PopupDialog dataLoader;
    /**
     * Made by createPresenter in onCreate and never null afterwards, because onCreate throws
     * otherwise. Subclasses also assign it inside createPresenter.
     */
    protected LoadListener presenter;
    /**
     * Set by subclasses in initViews and may be null. DocFileFragment swaps it between its two
     * category adapters when the tab changes.
     */
    protected BaseFileAdapter adapter;
    protected AbsListView listView;

    /**
     * Both bars come from the host activity in onViewCreated. Each stays null when the activity
     * does not provide it, so every use is null-checked.
     */
    protected FileManagerBottomView bottomView;
    protected UCShareTitleBar titleBar;

    private static int[] pageIndexes;

    /**
     * Panes of the shared shell layout. Their visibility is driven only by the paired loader
     * callbacks below.
     */
    protected FrameLayout loadingLayout;
    protected FrameLayout contentLayout;
    private FrameLayout errorLayout;
    private TextView errorText;
    private FrameLayout emptyLayout;
    protected TextView emptyText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // Later calls such as presenter.refresh() and presenter.reload() assume a presenter, so a
        // null one fails fast here instead of crashing later.
        if (presenter == null) {
            throw new IllegalArgumentException("SubClass of BaseFragment must offer none-null IPresenter by getPresenter()");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the listeners on resume only for the tab currently marked visible, so hidden
        // tabs in a pager leave the bars alone.
        if (titleBar != null && visible) {
            titleBar.addSelectListener(titleBarListener);
            titleBar.onVisibilityChanged(false);
        }
        if (bottomView != null && visible) {
            bottomView.addSelectListener(bottomBarListener);
            bottomView.onVisibilityChanged(false);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has found the panes, so loader callbacks that toggle them have
        // views to work on.
        presenter.refresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the addConnectionListener call in setUserVisibleHint(true), so a detached
        // fragment receives no connection events.
        TransferManager3.getInstance().removeConnectionListener(this);
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Calls the presenter's register() once the view hierarchy has been torn down.
            presenter.register();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shell is inflated without attaching, because the fragment framework attaches the
        // returned view. The subclass layout is attached straight into layout_content, so it
        // becomes a child of the content pane.
        View view = inflater.inflate(R.layout.swof_fragment_base_layout, container, false);
        FrameLayout parent = (FrameLayout) view.findViewById(R.id.layout_content);
        inflater.inflate(getLayoutId(), parent, true);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        loadingLayout = (FrameLayout) v.findViewById(R.id.layout_loading);
        contentLayout = (FrameLayout) v.findViewById(R.id.layout_content);
        errorLayout = (FrameLayout) v.findViewById(R.id.layout_error);
        errorText = (TextView) v.findViewById(R.id.tv_load_error);
        // Starts with a generic unknown-error message. Tapping the error pane reaches onClick,
        // which reloads.
        errorText.setText(AppContext.appContext.getResources().getString(R.string.swof_transport_error_unknown));
        errorLayout.setOnClickListener(this);
        emptyLayout = (FrameLayout) v.findViewById(R.id.layout_empty_view);
        emptyText = (TextView) emptyLayout.findViewById(R.id.layout_empty_textview);
        emptyText.setText(getEmptyHint(emptyText.getContext()));
        // initViews runs after the panes exist, so createFooterView and createPathHeader can use
        // contentLayout. It runs before titleBar and bottomView are fetched, so those are still
        // null inside it.
        initViews(v);
        if (getActivity() instanceof TitleBarProvider) {
            titleBar = ((TitleBarProvider) getActivity()).getTitleBar();
        }
        if (getActivity() instanceof BottomViewProvider) {
            bottomView = ((BottomViewProvider) getActivity()).getBottomView();
        }
        // Outside a ViewPager nothing else calls setUserVisibleHint, so the fragment marks itself
        // visible here. This comes after the bars are fetched, so their listeners get attached.
        if (!(v.getParent() instanceof ViewPager)) {
            setUserVisibleHint(true);
        }
        emptyText.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
        errorText.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
        ImageView empty_icon = (ImageView) v.findViewById (R.id.layout_empty_imageview_base);
        empty_icon.setImageDrawable(SkinResources.SkinHolder.getInstance().getDrawable2(R.drawable.skin_default_swof_icon_empty_page));
    }

    @Override
    public void onShowProgress() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideProgress() {
        loadingLayout.setVisibility(View.GONE);
    }


    /**
     * The loader callbacks map one to one onto pane visibility: onRetry and onCancel show and hide
     * content, onNext and onBack handle the error pane, and onRefresh and onReset handle the empty
     * pane. None of them touches the other panes.
     */
    @Override
    public final void onRetry() {
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCancel() {
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onNext() {// load 错误
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onBack() {
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onRefresh() {// load 空页面
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onReset() {
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Stats are sent only when an item becomes selected, not when it is deselected, and the
     * consume flag is "1". The selection state is updated in both cases.
     */
    @Override
    public final void onItemSelected(SelectView view, boolean isSelected, TransportBean item) {
        if (isSelected) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "ck";
            builder.module = "home";
            builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
            builder.ckUrl = "item";
            builder.size = String.valueOf(item.fileSize);
            WaLog.Builder positioned = builder.setResourceType(FileUtils.getFileSuffix(item.filePath, false));
            positioned.fileType = String.valueOf(item.fileType);
            WaLog.Builder withParam = positioned.addParam("kltn", getTip());
            withParam.page = getTitle();
            withParam.send();
            StatLogger.logFileConsume(getPageType(), TransferManager.getInstance().connected ? "1" : "0", getTip(), String.valueOf(item.fileType), String.valueOf("1"));
        }
        AppUtils.setItemSelectState(view, isSelected, item);
    }

    @Override
    public void onClick(View v) {
        // Only the error pane triggers a reload. Any other view that routes clicks here is
        // ignored.
        if (v == errorLayout) {
            presenter.reload();
        }
    }

    /**
     * Each subclass gives two page codes, chosen by the type of getActivity(). For example, DocFileFragment
     * yields "8" under SwofActivity and "16" under FileManagerActivity. The result is "-1" when
     * getActivity() is null or of another type.
     */
    public final String getPageType() {
        if (getActivity() == null) {
            return "-1";
        }
        if (getActivity() instanceof SwofActivity) {
            return getSubtitle();
        } else if (getActivity() instanceof FileManagerActivity) {
            return getHint();
        }
        return "-1";
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Passes the visibility flag on to the adapter's select states. DocFileFragment extends
        // this to both of its adapters.
        if (adapter != null) {
            adapter.updateSelectStates(isVisible);
        }
    }

    @Override
    public void onItemClicked(TransportBean item) {
        // Stats are sent only for a non-null item, with ckUrl "ck" and consume flag "0". openItem
        // is still called when the item is null.
        if (item != null) {
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "ck";
            builder.module = "home";
            builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
            builder.size = String.valueOf(item.fileSize);
            builder.page = getTitle();
            WaLog.Builder withParam = builder.addParam("kltn", getTip());
            withParam.fileType = String.valueOf(item.fileType);
            WaLog.Builder positioned = withParam.setResourceType(FileUtils.getFileSuffix(item.filePath, false));
            positioned.ckUrl = "ck";
            positioned.send();
            StatLogger.logFileConsume(getPageType(), TransferManager.getInstance().connected ? "1" : "0", getTip(), String.valueOf(item.fileType), String.valueOf("0"));
        }
        openItem(item);
    }

    /**
     * Default opening goes through AppUtils. OthersFileFragment overrides this to open through its
     * adapter.
     */
    protected void openItem(TransportBean item) {
        AppUtils.openItem(getActivity(), item);
    }

    /**
     * Leaves only the empty pane visible among the four panes: empty is shown, while error,
     * progress and content are hidden.
     */
    protected void resetStates() {
        onRefresh();
        onBack();
        onHideProgress();
        onCancel();
    }

    protected void initViews(View v) { }

    protected abstract int getLayoutId();

    /**
     * The root is passed to the inflater only to resolve layout params, which are then replaced
     * with AbsListView params so the view can serve as a list header. contentLayout must already
     * be set, as it is once onViewCreated has run.
     */
    protected final LinearLayout createPathHeader() {
        LinearLayout result = (LinearLayout) LayoutInflater.from(AppContext.appContext).inflate(R.layout.header_crumb_path, contentLayout, false);
        result.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return result;
    }

    protected final View createFooterView() {
        // A blank footer whose height comes from swof_view_footer_height, sized with AbsListView
        // params so it can be added to a list.
        View emptyFooter = LayoutInflater.from(AppContext.appContext).inflate(R.layout.footer_empty, contentLayout, false);
        emptyFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) AppContext.appContext.getResources().getDimension(R.dimen.swof_view_footer_height)));
        return emptyFooter;
    }


    /**
     * Used as the stats page name, both in item stats and in the view stat sent when the tab
     * becomes visible.
     */
    @Override
    public abstract String getTitle();

    /**
     * getPageType returns this code under SwofActivity.
     */
    @Override
    public abstract String getSubtitle();

    /**
     * getPageType returns this code under FileManagerActivity.
     */
    @Override
    public abstract String getHint();

    /**
     * Sent as the kltn stats parameter and passed to logFileConsume.
     */
    @Override
    public abstract String getTip();

    /**
     * Called once from onCreate and must not return null.
     */
    protected abstract LoadListener createPresenter();

    protected abstract String getEmptyHint(Context context);

    /**
     * Each action applies only while the tab is visible and has an adapter. onExitEditMode calls
     * selectAll, onSelectAll calls deleteSelected, and isEditMode reports isAllSelected. The other
     * two actions do nothing.
     */
    EditModeController titleBarListener = new EditModeController() {
        @Override
        public final void onEnterEditMode() {

        }

        @Override
        public final void onExitEditMode() {
            if (visible && adapter != null) {
                adapter.selectAll();
            }
        }

        @Override
        public final void onSelectAll() {
            if (visible && adapter != null) {
                adapter.deleteSelected();
            }
        }

        @Override
        public final boolean isEditMode() {
            if (visible && adapter != null) {
                return adapter.isAllSelected();
            }
            return false;
        }

        @Override
        public final void onDelete() {

        }
    };

    /**
     * Uses the same visible and adapter guard. show calls selectAll, hide calls deleteSelected,
     * and isShowing reports isAllSelected, or false when hidden.
     */
    VisibilityController bottomBarListener = new VisibilityController() {
        @Override
        public final void show() {
            if (visible && adapter != null) {
                adapter.selectAll();
            }
        }

        @Override
        public final void hide() {
            if (visible && adapter != null) {
                adapter.deleteSelected();
            }
        }

        @Override
        public final boolean isShowing() {
            if (visible && adapter != null) {
                return adapter.isAllSelected();
            }
            return false;
        }
    };

    /**
     * Logging runs before visible is updated. If getActivity() is null here, the page-show stat is retried
     * once on a worker thread after 500 ms. getPageType still gives "-1" if getActivity() is null at that
     * time.
     */
    @Override
    public void setUserVisibleHint(boolean fl) {
        super.setUserVisibleHint(fl);
        if (fl) {// fl can show
            WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "view";
            builder.module = "home";
            builder.page = getTitle();
            builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
            // The view stat is sent with an empty time value.
            builder.time = "";
            builder.send();
            if (getActivity() != null) {
                StatLogger.logPageShow(getPageType());
            } else {
                ThreadPools.postToWorkDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatLogger.logPageShow(getPageType());
                    }
                }, 500L);
            }
        }
        visible = fl;
        // On becoming visible, the tab attaches its listeners to both bars and calls
        // onVisibilityChanged(false) on each, in the same way onResume does.
        if (visible) {
            if (titleBar != null) {
                titleBar.addSelectListener(titleBarListener);
                titleBar.onVisibilityChanged(false);
            }
            if (bottomView != null) {
                bottomView.addSelectListener(bottomBarListener);
                bottomView.onVisibilityChanged(false);
            }
        }
        if (visible) {
            TransferManager3.getInstance().addConnectionListener(this);
        } else {
            // Only the title bar listener is removed when the tab is hidden. The bottom bar
            // listener stays attached, and its methods do nothing while visible is false.
            TransferManager3.getInstance().removeConnectionListener(this);
            if (titleBar != null) {
                titleBar.removeSelectListener(titleBarListener);
            }
        }
    }

    @Override
    public final void onClose() {
        // The title bar update runs only for the visible tab. The activity refresh below runs
        // whether or not the tab is visible.
        if (visible) {
            if (titleBar != null) {
                titleBar.onVisibilityChanged(false);
            }
        }
        // When getActivity() is null or not a SelectableView, nothing is refreshed.
        if (getActivity() instanceof SelectableView) {
            ((SelectableView) getActivity()).refreshSelection();
        }
    }

    @Override
    public <T extends TransportBean> void setItems(List<T> items) {
        if (adapter != null) {
            // Items are added to the adapter through addItems. If the adapter still holds zero
            // items afterwards, resetStates leaves only the empty pane showing.
            adapter.addItems(items);
            if (adapter != null && adapter.itemCount() == 0) {
                resetStates();
            }
        }

    }

    /**
     * Does nothing on the fragment itself. onClose calls the host activity's refreshSelection
     * instead.
     */
    @Override
    public final void refreshSelection() {
    }

    @Override
    public boolean isReady() {
        // Always reports not ready.
        return false;
    }

    @Override
    public final void setLoading(boolean isAllSelected) {
        // Passes the flag on as setAllSelected to the host activity when it is a SelectableView,
        // and otherwise does nothing.
        if (getActivity() instanceof SelectableView) {
            ((SelectableView) getActivity()).setAllSelected(isAllSelected);
        }
    }

    @Override
    public final int getSelectedCount() {
        // Delegates to the host activity. Without a SelectableView host the count is 1, not 0.
        if (getActivity() instanceof SelectableView) {
            return ((SelectableView) getActivity()).getSelectedCount();
        }
        return 1;
    }

    @Override
    public final int getTotalCount() {
        // Gives the current adapter's item count, or 0 before any adapter has been set.
        if (adapter != null) {
            return adapter.itemCount();
        }
        return 0;
    }

    @Override
    public void setAllSelected(boolean selectAll) {
        // The base version only redraws the adapter. Both subclasses override it to update select
        // states.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
