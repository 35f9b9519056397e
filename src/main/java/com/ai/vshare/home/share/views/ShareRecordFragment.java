/*
 * Transfer history fragment that lists received or sent records, chosen by recordType, with a
 * MediaLoader-backed presenter feeding a RecordListAdapter. A tap opens a record or, in select
 * mode, toggles it. A long press opens a one-entry delete menu, and its confirmation removes the
 * record from the list, the transfer manager and the record database. The fragment listens to
 * TransferManager3 state from attach to detach and refreshes the presenter on connection events of
 * type 1 or 2. Hosting code can push records, select all of them, leave select mode, or clear
 * every record of this type.
 */
package com.ai.vshare.home.share.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.dialog.MenuDialog;
import com.ai.vshare.home.share.contract.ShareContract;
import com.ai.vshare.home.share.loader.MediaLoader;
import com.ai.vshare.home.share.presenter.BasePresenter;
import com.ai.vshare.home.share.views.adapter.RecordListAdapter;
import com.ai.vshare.widget.BaseSelectView;
import com.share.aio.R;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.ConnectionListener;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.data.DeleteRecordsByTypeTask;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录界面
 */
public final class ShareRecordFragment extends ShareBaseFragment<ProgressBean> implements
        ConnectionListener {
    /**
     * Set by newInstance and also stored in the arguments, from which createPresenter restores it
     * in onCreate. The empty hint and page id read it too. 0 means received and any other value
     * means sent.
     */
    public int recordType = 0;

    public static ShareRecordFragment newInstance(int recordType) {
        ShareRecordFragment newInstance = new ShareRecordFragment();
        newInstance.recordType = recordType;
        Bundle args = new Bundle();
        args.putInt("recordType", recordType);
        newInstance.setArguments(args);
        return newInstance;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.swof_fragment_record_listview);
        this.listView = listView;
        listView.setSelector(CommonUtils.createRippleBackground());
        // The adapter is built here in onViewCreated, so the public helpers below do nothing or
        // return null until this has run.
        adapter = new RecordListAdapter(AppContext.appContext, presenter, listView);
        listView.addHeaderView(createEmptyHeader());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProgressBean item = (ProgressBean) adapter.getItem(position);
                // Only records with fileType 4 or that are enabled react to taps. In select mode a
                // tap toggles the check; otherwise only records in state 0 are opened through
                // onItemClick3.
                if (item != null && (item.fileType == 4 || item.isEnabled)) {
                    if (((RecordListAdapter) adapter).selectMode) {
                        ((RecordListAdapter) adapter).toggleItem(item);
                    } else if (item.state == 0) {
                        ShareRecordFragment.this.onItemClick3(item);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final ProgressBean item = (ProgressBean) adapter.getItem(position);
                // Enabled records use dialog 8 and the others use dialog 14.
                final int des = item.isEnabled ? 8 : 14;
                MenuDialog menu = new MenuDialog(getContext(), new MenuDialog.ItemListener() {
                    @Override
                    public final void onItemSelected(MenuDialog.MenuItem menuItem) {
                        DialogHelper.showDialog(des, getActivity(), new DialogHelper.Callback() {
                            @Override
                            public void onViewCreated(View view) {
                            }

                            @Override
                            public boolean shouldConfirm() {
                                // Deletion runs here, and the dialog's remembered flag decides
                                // whether the file on disk is deleted as well.
                                deleteItem(item, DialogHelper.isRemembered());
                                return true;
                            }

                            @Override
                            public final void onConfirm() {
                            }
                        });
                    }
                });
                menu.addItem(new MenuDialog.MenuItem(2, view.getResources()
                        .getString(R.string.menu_delete),
                        (ProgressBean) adapter.getItem(position)));
                // Menu position is the item's screen top plus one menu row. For example, a top of
                // 1700 and a row of 120 give 1820. If that reaches the screen height minus the tab
                // bar and status bar, the list height is subtracted so the menu opens higher.
                int[] locations = new int[2];
                view.getLocationOnScreen(locations);
                int targetHeight = locations[1] + (int) (view.getResources().getDimension(R.dimen
                        .menu_item_height));
                // near the bottom edge the menu is shown above the item
                if (targetHeight >= CommonUtils.getScreenHeight() - (int) (view.getResources()
                        .getDimension(R.dimen.swof_view_tab_height)) - CommonUtils
                        .getStatusBarHeight(view.getContext())) {
                    targetHeight -= (int) (view.getResources().getDimension(R.dimen.transer_listview_height));
                }
                menu.showAt(targetHeight);
                return true;
            }
        });
    }

    @Override
    protected final ShareContract.SharePresenter createPresenter() {
        // Called from the base onCreate, so recordType is restored from the arguments when the
        // fragment is recreated without newInstance; 7 is passed on to BasePresenter unchanged.
        if (getArguments() != null) {
            recordType = getArguments().getInt("recordType", recordType);
        }
        return new BasePresenter<>(this, new MediaLoader(recordType), 7);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // State listening spans attach to detach, unlike the base connection listener, which is
        // removed on pause.
        TransferManager3.getInstance().addStateListener(this);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        TransferManager3.getInstance().removeStateListener(this);
    }

    @Override
    public final String getEmptyHint(Context context) {
        if (recordType == 0) {
            return String.format(context.getResources().getString(R.string.empty_content), context
                    .getResources().getString(R.string.Received));
        }
        return String.format(context.getResources().getString(R.string.empty_content), context
                .getResources().getString(R.string.Sent));
    }

    @Override
    public final void showItems(ArrayList<ProgressBean> item) {
        // Replaces the list and redraws the visible rows without changing the empty or content
        // panes.
        adapter.setItems(item);
        listView.invalidateViews();
    }

    @Override
    public final void onConnect(int type, int code, TransportBean peer, boolean isShl) {
        // Only connection event types 1 and 2 trigger a reload; the code, the peer and the flag
        // are not used.
        if (presenter != null && (type == 1 || type == 2)) {
            presenter.refresh();
        }
    }

    /**
     * Appends rather than replaces, and shows the empty state only if the adapter still has no
     * items afterwards.
     */
    public final void setRecords(List<ProgressBean> records) {
        if (adapter != null) {
            adapter.addItems((List) records);
        }
        if (adapter != null && adapter.getItems().size() == 0) {
            showEmptyState();
        }
    }

    /**
     * Returns null before the list is built.
     */
    public final List<ProgressBean> getRecords() {
        if (adapter != null) {
            return adapter.getItems();
        }
        return null;
    }

    public final boolean isListEmpty() {
        // False when there is no adapter or no item list, so a missing list does not count as
        // empty.
        return adapter != null && adapter.getItems() != null && adapter.getItems()
                .size() == 0;
    }

    @Override
    public final String getPageId() {
        if (recordType == 0) {
            return "re";
        }
        return "se";
    }

    /**
     * Also turns select mode on and redraws the list so the check views appear; it does nothing
     * before onViewCreated.
     */
    public final void setSelectCallback(BaseSelectView.ItemCallback mListener) {
        if (this.adapter != null) {
            RecordListAdapter recordAdapter = (RecordListAdapter) this.adapter;
            recordAdapter.selectListener = mListener;
            recordAdapter.selectMode = true;
            recordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onVisibilityChanged(boolean isShown) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.swof_fragment_record_content;
    }

    /**
     * Runs the base removal, then deletes the database row keyed by hashId.
     */
    private void deleteItem(ProgressBean item, boolean isChecked) {
        deleteItem(adapter, item, isChecked);
        RecordDbManager.getInstance().deleteRecordById(item.hashId);
    }

    /**
     * Marks every record and redraws the list; isAllSelected reads the same isChecked flags.
     */
    public final void setAllSelected(boolean selected) {
        if (adapter != null && adapter.getItems() != null) {
            for (ProgressBean record : (List<ProgressBean>) adapter.getItems()) {
                record.isChecked = selected;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final String getCategory() {
        return "record";
    }

    public final void exitSelectMode() {
        if (adapter != null) {
            ((RecordListAdapter) adapter).exitSelectMode();
        }
    }

    public final boolean isAllSelected() {
        List<ProgressBean> records = adapter.getItems();
        // An empty or missing list counts as not all selected.
        if (records == null || records.size() == 0) {
            return false;
        }
        for (ProgressBean record : records) {
            if (!record.isChecked) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the empty state at once and posts deletion of every record of this type to the record
     * manager's handler. When delete is true, it also queues deletion of each listed record's
     * file.
     */
    public final void clearRecords(boolean delete) {
        showEmptyState();
        RecordDbManager manager = RecordDbManager.getInstance();
        int type = recordType;
        manager.handler.post(new DeleteRecordsByTypeTask(manager, type));
        if (delete) {
            for (ProgressBean fileName : (List<ProgressBean>) adapter.getItems()) {
                FileUtils.deleteFileAsync(fileName.filePath);
            }
        }
    }
}
