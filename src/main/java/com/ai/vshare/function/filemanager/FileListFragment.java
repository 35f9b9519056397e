/*
 * Shows one category of local files (type 2 apps, 3 video, 4 music or 5 photos) as a list, with a
 * long-press menu to open or install, select or delete an entry. createPresenter reads the type
 * from the arguments and builds a FileShareTask, which feeds entries back through showItems into
 * the FileListAdapter that onViewReady creates from the same fileType field. Selection lives in
 * TransferManager3 and in the host activity's selectMode flag. The fragment registers as a
 * TransferManager3 connection listener while shown, and each visibility callback re-syncs row
 * check states from that shared selection.
 */
package com.ai.vshare.function.filemanager;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ai.vshare.contract.EditModeController;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.dialog.MenuDialog;
import com.ai.vshare.home.share.contract.ShareContract;
import com.ai.vshare.home.share.views.ShareBaseFragment;
import com.ai.vshare.home.share.views.adapter.ShareListAdapter;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileOpener;
import com.ai.vshare.widget.SingleSourceTitleBar;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.VisibilityListener;
import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.WaLog;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public final class FileListFragment extends ShareBaseFragment<TransportBean> implements VisibilityListener
{
    /**
     * Starts at 2 (apps) and is replaced in createPresenter by the "type" argument; it drives the
     * adapter, the empty hint and the page id used in stat logs.
     */
    private int fileType = 2;
    private FileListAdapter listAdapter;

    private ListView listView2;
    private FileResultCallback fileSource;

    protected SingleSourceTitleBar titleBar2;
    protected MenuDialog actionMenu;

    protected boolean editMode;

    /**
     * Registered with the title bar only while editMode is set; every callback does nothing unless
     * editMode is on and the adapter exists.
     */
    EditModeController titleBarListener2 = new EditModeController() {
        @Override
        public void onEnterEditMode()
        {

        }

        @Override
        public void onExitEditMode()
        {
            if (editMode && listAdapter != null)
            {
                listAdapter.selectAll();
            }
        }

        @Override
        public void onSelectAll()
        {
            if (editMode && listAdapter != null)
            {
                listAdapter.unselectAll();
            }
        }

        @Override
        public boolean isEditMode()
        {
            return (editMode && listAdapter != null) ? listAdapter.isAllSelected() : false;
        }

        @Override
        public void onDelete()
        {

        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final String getEmptyHint(Context context)
    {
        // The app tab name is the default, so any fileType outside 2 to 5 gets the app hint; for
        // example, fileType 4 formats empty_content with the music tab name.
        String hintText = "";
        hintText = String.format(context.getResources().getString(R.string.empty_content),
                AppContext.appContext.getResources().getString(R.string.tab_name_app));
        switch (fileType)
        {
            case 4:
                hintText = String.format(context.getResources().getString(R.string.empty_content),
                            AppContext.appContext.getResources().getString(R.string.tab_name_music));
                break;
            case 2:
                hintText = String.format(context.getResources().getString(R.string.empty_content),
                            AppContext.appContext.getResources().getString(R.string.tab_name_app));
                break;
            case 5:
                hintText = String.format(context.getResources().getString(R.string.empty_content),
                            context.getResources().getString(R.string.tab_name_photos));
                break;
            case 3:
                hintText = String.format(context.getResources().getString(R.string.empty_content),
                            AppContext.appContext.getResources().getString(R.string.tab_name_video));
                break;
            default:
                break;
        }
        return hintText;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_filemanager;
    }

    /**
     * Stores the type under "type", which createPresenter reads back; for example, newInstance(3)
     * yields the video list.
     */
    public static FileListFragment newInstance(int fileType)
    {
        FileListFragment fragment = new FileListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", fileType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onViewReady(View root) {
        super.onViewReady(root);
        listView2 = (ListView) root.findViewById(R.id.file_manager_listview);
        listAdapter = new FileListAdapter(getActivity(), super.presenter, fileType);
        // The footer is added before setAdapter, which older ListView versions require. It is
        // passed with isSelectable false, so taps on this blank spacer are ignored.
        listView2.addFooterView(createEmptyFooter(), null, false);
        listView2.setAdapter(listAdapter);
        // titleBar2 is set only under FileManagerOperateActivity; otherwise it stays null and the
        // edit-mode methods skip the title bar.
        if (getActivity() instanceof FileManagerOperateActivity)
        {
            this.titleBar2 = ((FileManagerOperateActivity) getActivity()).getTitleBar();
        }
    }

    @Override
    public final int getColumnCount()
    {
        return fileType;
    }

    @Override
    public final View createEmptyFooter() {
        View emptyView = LayoutInflater.from(AppContext.appContext).inflate(R.layout.footer_empty, null, false);
        // Full-width spacer whose height comes from a dimension resource, leaving blank space
        // below the last row.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (int) AppContext.appContext.getResources().getDimension(R.dimen.file_manager_footer_height)
        );
        emptyView.setLayoutParams(params);
        return emptyView;
    }

    @Override
    public final String getPageId()
    {
        // Short page id sent in stat events; types outside 2 to 5 fall back to "app".
        String pageId = "app";
        switch (fileType)
        {
            case 2:
                pageId = "app";
                break;
            case 5:
                pageId = "pho";
                break;
            case 4:
                pageId = "mus";
                break;
            case 3:
                pageId = "vid";
                break;
        }
        return pageId;
    }

    @Override
    public final void showItems(ArrayList<TransportBean> entries)
    {
        // Entries that arrive before onViewReady has built the adapter are dropped.
        if (listAdapter != null)
            listAdapter.setItems2(entries);
    }

    public final void refresh() {
        presenter.refresh();
    }

    @Override
    public final void onItemClick2(TransportBean fileWrapper, ShareListAdapter listAdp)
    {
        // APK entries are handed to the opener directly
        if (fileWrapper != null && fileWrapper.fileType == 6) {
            FileOpener.openFile(getActivity(), fileWrapper.filePath);
        } else {
            super.onItemClick2(fileWrapper,listAdp);
        }
    }

    @Override
    public final void onItemPreview(final TransportBean fileWrapper, final ShareListAdapter adapter, View view, float y)
    {
        // A null entry shows no menu and logs no stat event.
        if (fileWrapper == null)
        {
            return;
        }
        final Context context = getActivity();
        // Menu item ids are set below: 1 opens, plays or installs, 2 deletes after a confirmation,
        // and 3 selects the entry.
        actionMenu = new MenuDialog(context, new MenuDialog.ItemListener() {
            @Override
            public void onItemSelected(MenuDialog.MenuItem item)
            {
                TransportBean bean;
                switch (item.id)
                {
                    case 1:
                        bean = (TransportBean) item.tag;
                        // The open path goes through onItemClick2, so APK entries go straight to
                        // FileOpener.
                        onItemClick2(bean, listAdapter);
                        actionMenu.dismiss();
                        break;
                    case 2:
                    	// The deletion runs in shouldConfirm, not onConfirm. It passes checkAgain
                    	// true, so the file is really removed and not only logged.
                    	DialogHelper.showDialog(11, getActivity(), new DialogHelper.Callback() {
							@Override
							public void onConfirm() {
								DialogHelper.dismissDialog();
							}

							@Override
							public void onViewCreated(View root) {

							}

							@Override
							public boolean shouldConfirm() {
								DialogHelper.dismissDialog();
								TransportBean bean = (TransportBean) item.tag;
								deleteItem(adapter, bean, true);
								return true;
							}
						});
                        // The menu is dismissed at once, while the confirmation dialog stays open.
                        actionMenu.dismiss();
                        break;
                    case 3:
                        bean = (TransportBean) item.tag;
                        // Switches the host into select mode, marks the entry checked and adds it
                        // to the shared TransferManager3 selection, then redraws the rows so the
                        // check shows; this branch leaves the menu open.
                        if ((FileManagerOperateActivity) getActivity() != null)
							((FileManagerOperateActivity) getActivity()).selectMode = true;
                        bean.isChecked = true;
                        TransferManager3.getInstance().addFileEntry(bean);
                        listAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        // The open item is added only for enabled entries. Its label depends on the entry type: 1
        // or 2 give play, 5 gives look, and 6 gives open if the APK is installed, else install;
        // other types give open.
        if (fileWrapper.isEnabled)
        {
            String itemName = AppContext.appContext.getResources().getString(R.string.menu_open);
            switch (fileWrapper.fileType)
            {
                case 1:
                case 2:
                    itemName = AppContext.appContext.getResources().getString(R.string.menu_play);
                    break;
                case 5:
                    itemName = AppContext.appContext.getResources().getString(R.string.menu_look);
                    break;
                case 6:
                    if (FileUtils.isApkInstalled(fileWrapper.filePath))
                    {
                        itemName = AppContext.appContext.getResources().getString(R.string.menu_open);
                    } else {
                        itemName = AppContext.appContext.getResources().getString(R.string.menu_install);
                    }
                    break;
                default:
                    break;
            }
            actionMenu.addItem(new MenuDialog.MenuItem(1, itemName, fileWrapper));
        }
        // Select and delete are always added, so the menu reads open (if enabled), select, delete.
        actionMenu.addItem(new MenuDialog.MenuItem(3,
                AppContext.appContext.getResources().getString(R.string.select), fileWrapper));
        actionMenu.addItem(new MenuDialog.MenuItem(2,
                AppContext.appContext.getResources().getString(R.string.menu_delete), fileWrapper));

        MenuDialog menuDialog = actionMenu;
        // The passed coordinate becomes the dialog's x offset and the row top its y offset.
        // Example on a 1080×1920 screen: a row top of 500 is below 640, so it moves down by
        // dpToPx(120); x = 800 is above 540, so it moves left by dpToPx(100).
        int x = (int) y;
        int height = view.getTop();
        Window dialogWindow = menuDialog.getWindow();
        int screenHeight = CommonUtils.getScreenHeight();
        int screenWidth = CommonUtils.getScreenWidth();
        if (height < screenHeight / 3)
        {
            height += CommonUtils.dpToPx(120.0F);
        }
        if (x > screenWidth / 2)
        {
            x -= CommonUtils.dpToPx(100.0F);
        }

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = height;
        lp.x = x;
        // TOP|LEFT gravity makes lp.x and lp.y absolute offsets from the window's top-left corner.
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        dialogWindow.setAttributes(lp);
        menuDialog.show();

        // Long-press stat event with ckUrl "hold"; the action is "lk" when TransferManager reports
        // a connection, else "uk".
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "ck";
        builder.module = "home";
        builder.page = getPageId();
        builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
        builder.size = String.valueOf(fileWrapper.fileSize);
        builder.fileType = String.valueOf(fileWrapper.fileType);
        builder.setResourceType(FileUtils.getFileSuffix(fileWrapper.filePath, false));
        WaLog.Builder positionBuilder = builder;
        positionBuilder.ckUrl = "hold";
        positionBuilder.send();
    }

    @Override
    public final ShareContract.SharePresenter createPresenter()
    {
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        fileType = getArguments().getInt("type");
        fileSource = new FileResultCallback();
        return new FileShareTask(this, fileSource, fileType);
    }

    @Override
    public final void setEditMode(boolean isEdit)
    {
        // Entering edit mode registers the title-bar listener and refreshes its select-all icon;
        // leaving does nothing here.
        this.editMode = isEdit;
        if (editMode)
        {
            if (titleBar2 != null)
            {
                titleBar2.addSelectListener(titleBarListener2);
                titleBar2.onVisibilityChanged(false);
            }
        }
    }

    @Override
    public final void exitEditMode()
    {
        // Only refreshes the title-bar icon; editMode and the registered listener are left as they
        // are.
        if (editMode)
        {
            if (titleBar2 != null)
            {
                titleBar2.onVisibilityChanged(false);
            }
        }
    }

    @Override
    public final void deleteItem(ShareListAdapter adapter, final TransportBean entry, boolean checkAgain)
    {
        // Only checkAgain true deletes, as a one-item async batch. On success the entry also
        // leaves the TransferManager3 selection; on failure a toast is shown.
        if (checkAgain)
        {
        	List<TransportBean> selectedFiles = new ArrayList<TransportBean>();
            selectedFiles.add(entry);
            AppUtils.deleteFilesAsync(getActivity(), selectedFiles, true, new Runnable() {
                @Override
                public void run() {
                    TransferManager3.getInstance().removeFileEntry(entry);
                }
            }, new Runnable() {
                @Override
                public void run() {
					ToastUtils.showToast(getActivity(),
							   getResources().getString(R.string.swof_failed_to_delete), 0);
                }
            });
        }
        // The delete stat event is sent whatever checkAgain is, before the async deletion
        // finishes.
        WaLog.Builder builder = new WaLog.Builder();
        builder.logType = "ck";
        builder.module = "f_m";
        builder.page = getPageId();
        builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
        builder.size = String.valueOf(entry.fileSize);
        builder.setResourceType(FileUtils.getFileSuffix(entry.filePath, false));
        WaLog.Builder positionBuilder = builder;
        positionBuilder.ckUrl = "del";
        positionBuilder.send();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        TransferManager3.getInstance().addConnectionListener(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (presenter != null)
        {
            // The presenter is unregistered on every pause; onResume does not register it again
            // here.
            presenter.unregister();
        }
        TransferManager3.getInstance().removeConnectionListener(this);
    }

    @Override
    public final String getCategory()
    {
        return "f_m";
    }

    @Override
    public final boolean isEditing()
    {
        // Edit state is the host activity's selectMode; a detached fragment reports false.
        return ((FileManagerOperateActivity) getActivity() != null) ? ((FileManagerOperateActivity) getActivity()).selectMode : false;
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible) {
        if (listAdapter != null)
        {
            // Recomputes each row's checked state from the shared selection before redrawing.
            listAdapter.updateSelectStates();
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Registered again after onPause removed it, so selection changes keep reaching the rows.
        TransferManager3.getInstance().addConnectionListener(this);
        if (titleBar2 != null)
        {
            // Edit mode re-attaches the select listener after resume and refreshes the title-bar
            // icon.
            if (editMode)
            {
                titleBar2.addSelectListener(titleBarListener2);
                titleBar2.onVisibilityChanged(false);

            }
        }
    }
}
