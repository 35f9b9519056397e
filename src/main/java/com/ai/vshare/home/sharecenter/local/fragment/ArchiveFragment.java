package com.ai.vshare.home.sharecenter.local.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.adapter.FolderListAdapter;
import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.home.sharecenter.local.loader.PathLoader;
import com.ai.vshare.home.sharecenter.local.loader2.ArchiveFileUseCase;
import com.ai.vshare.skin.SkinViews;
import com.share.aio.R;
import com.dorrorex.bean.ArchiveCategoryBean;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileUtils;

import java.util.ArrayList;

/**
 * Archive tab (type 8), laid out as the documents tab: archives grouped by extension and by
 * folder, in two lists over one presenter. adapter points at the list shown.
 */
public final class ArchiveFragment extends BaseFileFragment<ArchiveCategoryBean> {
    private FolderListAdapter formatAdapter;
    private FolderListAdapter folderAdapter;
    private ListView formatList;
    private ListView folderList;
    private int selectedTab = 0;
    private ArchiveFileUseCase fileSource;

    @Override
    protected final int getLayoutId() {
        return R.layout.swof_fragment_doc_file;
    }

    @Override
    protected final void initViews(View v) {
        super.initViews(v);
        formatList = (ListView) v.findViewById(R.id.format_cate_list);
        folderList = (ListView) v.findViewById(R.id.folder_cate_list);
        formatAdapter = new FolderListAdapter(getActivity(), presenter, formatList);
        folderAdapter = new FolderListAdapter(getActivity(), presenter, folderList);
        formatList.addFooterView(createFooterView(), null, false);
        folderList.addFooterView(createFooterView(), null, false);
        formatList.setAdapter(formatAdapter);
        folderList.setAdapter(folderAdapter);
        final TextView typeText = (TextView) v.findViewById(R.id.type_text);
        typeText.setText(AppContext.appContext.getResources().getString(R.string.swof_type));
        final TextView pathText = (TextView) v.findViewById(R.id.size_text);
        pathText.setText(AppContext.appContext.getResources().getString(R.string.swof_path));
        pathText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                selectedTab = 1;
                selectTab(typeText, pathText);
            }
        });
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                selectedTab = 0;
                selectTab(pathText, typeText);
            }
        });
        if (selectedTab == 0) {
            selectTab(pathText, typeText);
        } else {
            selectTab(typeText, pathText);
        }
        SkinViews.applyThemeToTextGroup((ViewGroup) v.findViewById(R.id.cate_title_container));
    }

    private void selectTab(TextView off, TextView on) {
        off.setSelected(false);
        on.setSelected(true);
        off.setTypeface(Typeface.DEFAULT);
        on.setTypeface(Typeface.DEFAULT_BOLD);
        formatList.setVisibility(selectedTab == 0 ? View.VISIBLE : View.GONE);
        folderList.setVisibility(selectedTab == 0 ? View.GONE : View.VISIBLE);
        adapter = selectedTab == 0 ? formatAdapter : folderAdapter;
    }

    @Override
    protected final LoadListener createPresenter() {
        fileSource = new ArchiveFileUseCase();
        presenter = new PathLoader(this, fileSource, FileUtils.getExternalStoragePath());
        return presenter;
    }

    /**
     * The extension groups arrive as the result; the folder groups are read from the use case.
     */
    @Override
    public final void onSendRequest(ArrayList<ArchiveCategoryBean> response, Intent intent) {
        if (response == null || response.size() == 0) {
            onRefresh();
            return;
        }
        onRetry();
        folderAdapter.setItems(new ArrayList<>(fileSource.folders));
        formatAdapter.setItems(response);
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (formatAdapter != null) {
            formatAdapter.updateSelectStates(isVisible);
        }
        if (folderAdapter != null) {
            folderAdapter.updateSelectStates(isVisible);
        }
    }

    @Override
    public final void setAllSelected(boolean selectAll) {
        if (formatAdapter != null) {
            formatAdapter.updateSelectStates(selectAll);
        }
        if (folderAdapter != null) {
            folderAdapter.updateSelectStates(selectAll);
        }
    }

    @Override
    protected final String getEmptyHint(Context context) {
        return String.format(AppContext.appContext.getResources().getString(R.string.empty_content),
                AppContext.appContext.getResources().getString(R.string.category_archive));
    }

    @Override
    public final String getTitle() {
        return "archive";
    }

    @Override
    public final String getSubtitle() {
        return "7";
    }

    @Override
    public final String getHint() {
        return "15";
    }

    @Override
    public final String getTip() {
        return String.valueOf(selectedTab);
    }
}
