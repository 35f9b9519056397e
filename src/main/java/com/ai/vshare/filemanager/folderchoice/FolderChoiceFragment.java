/*
 * A local files fragment set up to list folders and the root for the folder picker. newInstance
 * packs the arguments, and onCreate reads the two flags before the parent's creation runs.
 * setupList builds an adapter whose folder clicks navigate into a path and adds a crumb path
 * header and a footer. The same crumb listener is wired to the header crumb and to the one inside
 * the empty view. onSendRequest loads results into the adapter and switches between the list and
 * the empty state.
 */
package com.ai.vshare.filemanager.folderchoice;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ai.vshare.home.sharecenter.local.adapter.FileListAdapter;
import com.ai.vshare.home.sharecenter.local.fragment.LocalFilesFragment;
import com.ai.vshare.widget.CrumbPathWidget;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.AppContext;

import java.util.ArrayList;

public final class FolderChoiceFragment extends LocalFilesFragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate so they are in place during the parent's
        // creation; missing keys default to false, but newInstance sets both true.
        this.showFolders = getArguments().getBoolean("show_folder", false);
        this.showRoot = getArguments().getBoolean("show_root", false);
        super.onCreate(savedInstanceState);
    }

    public static LocalFilesFragment newInstance(String defaultPath, int fileId, String defaultName,
                                                 String path) {
        // fileId is stored under "view_type". defaultPath goes under "file_name" and the key is
        // left out entirely when defaultPath is null.
        LocalFilesFragment picker = new FolderChoiceFragment();
        Bundle args = new Bundle();
        args.putString("default_name", defaultName);
        args.putString("path", path);
        args.putInt("view_type", fileId);
        args.putBoolean("show_check_view", false);
        args.putBoolean("manager_by_view_pager", true);
        args.putBoolean("show_folder", true);
        args.putBoolean("show_root", true);
        if (defaultPath != null) {
            args.putString("file_name", defaultPath);
        }
        picker.setArguments(args);
        return picker;
    }

    @Override
    public final void onSendRequest(ArrayList<TransportBean> arrayList, Intent intent) {
        // A null result is treated as an empty list, so the adapter never receives null.
        arrayList = arrayList != null ? arrayList : new ArrayList<TransportBean>();
        this.adapter.setItems(arrayList);

        // An empty list resets the fragment's states. Otherwise it scrolls to the top, shows the
        // list (0 is View.VISIBLE) and removes the empty view (8 is View.GONE).
        if (arrayList.size() == 0) {
            resetStates();
        } else {
            this.listView.setSelection(0);
            this.listView.setVisibility(0);
            this.emptyView.setVisibility(8);
        }
    }

    @Override
    public final void setupList() {
        this.adapter = new FolderChoiceListAdapter(AppContext.appContext,
                new FileListAdapter.ItemListener() {
                    @Override
                    public final void onItemClick(String path) {
                        FolderChoiceFragment.this.navigateTo(path);
                    }
                }, this.presenter, (ListView) this.listView, this.showCheckView,
                this.fileId != 0);
        final ListView listView = (ListView) this.listView;
        LinearLayout header = createPathHeader();
        // The header is added before setAdapter, as ListView requires on older Android releases.
        // The footer is passed with isSelectable false so it takes no clicks.
        listView.addHeaderView(header);
        listView.addFooterView(createFooterView(), null, false);
        listView.setAdapter(this.adapter);

        final CrumbPathWidget.OnPathClickListener clickListener =
                new CrumbPathWidget.OnPathClickListener() {
                    @Override
                    public final void onPathClick(String path) {
                        // A crumb tap clears pendingPath before navigating, which list-item clicks
                        // do not.
                        FolderChoiceFragment.this.pendingPath = null;
                        FolderChoiceFragment.this.navigateTo(path);
                    }
                };

        this.crumbPath = (CrumbPathWidget) header.findViewById(R.id.swof_navi);
        this.crumbPath.setEnabled(true);
        this.crumbPath.setOnPathClickListener(clickListener);
        // The empty view has its own crumb path, so navigation still works when the list is hidden
        // for an empty folder.
        this.emptyCrumbPath = (CrumbPathWidget) this.emptyView.findViewById(R.id.swof_navi_empty);
        this.emptyCrumbPath.setEnabled(true);
        this.emptyCrumbPath.setOnPathClickListener(clickListener);
    }
}
