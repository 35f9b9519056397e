/*
 * Documents tab with two category lists, one grouped by format and one by folder, each with its
 * own CategoryAdapter. Only one list is shown at a time. selectedTab decides which list is visible
 * and which adapter the base class sees as adapter. A FolderLoader over external storage with a
 * DocFileUseCase delivers results to onSendRequest. The response fills the format list, and the
 * use case's folders fill the folder list.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.adapter.CategoryAdapter;
import com.ai.vshare.home.sharecenter.local.loader.FolderLoader;
import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.home.sharecenter.local.loader2.DocFileUseCase;
import com.ai.vshare.skin.SkinViews;
import com.share.aio.R;
import com.dorrorex.bean.DocCategoryBean;
import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.FileUtils;

import java.util.ArrayList;

public final class DocFileFragment extends BaseFileFragment<DocCategoryBean> {
    /**
     * One adapter per list. Both stay alive while only the selected one is exposed as the base
     * adapter.
     */
    private CategoryAdapter formatAdapter;
    protected CategoryAdapter folderAdapter;
    private ListView formatList;
    private ListView folderList;
    private int selectedTab = 0; // 0格式, 1文件夹
    /**
     * Kept so onSendRequest can read the folders the use case collected during loading.
     */
    private DocFileUseCase fileSource;

    @Override
    protected final int getLayoutId() {
        return R.layout.swof_fragment_doc_file;
    }

    @Override
    protected final void initViews(View v) {
        super.initViews(v);
        formatList = (ListView) v.findViewById(R.id.format_cate_list);
        folderList = (ListView) v.findViewById(R.id.folder_cate_list);
        formatAdapter = new CategoryAdapter(getActivity(), presenter, formatList);
        folderAdapter = new CategoryAdapter(getActivity(), presenter, folderList);
        folderAdapter.collapse();
        formatList.setAdapter(formatAdapter);
        folderList.setAdapter(folderAdapter);
        // Footers are added as non-selectable rows. createFooterView needs contentLayout, which
        // onViewCreated sets before calling initViews.
        formatList.addFooterView(createFooterView(), null, false);
        folderList.addFooterView(createFooterView(), null, false);

        final TextView typeText = (TextView) v.findViewById(R.id.type_text);
        typeText.setText(AppContext.appContext.getResources().getString(R.string.swof_type));
        final TextView sizeText = (TextView) v.findViewById(R.id.size_text);
        // The size_text view carries the path label and switches to the folder tab, value 1.
        sizeText.setText(AppContext.appContext.getResources().getString(R.string.swof_path));
        sizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // selectedTab is set before selectTab, because selectTab reads it to choose the
                // list and the adapter.
                selectedTab = 1;
                selectTab(typeText, sizeText);

                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "home";
                builder.page = "doc";
                builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
                builder.ckUrl = "h_dl";
                builder.send();
            }
        });
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The type label switches back to the format tab, value 0, and logs h_re instead
                // of h_dl.
                selectedTab = 0;
                selectTab(sizeText, typeText);

                WaLog.Builder builder = new WaLog.Builder();
                builder.logType = "ck";
                builder.module = "home";
                builder.page = "doc";
                builder.action = TransferManager.getInstance().connected ? "lk" : "uk";
                builder.ckUrl = "h_re";
                builder.send();
            }
        });
        // When the view is rebuilt, the tab stored in selectedTab is restored, because the field
        // outlives the views.
        if (selectedTab == 0) {
            selectTab(sizeText, typeText);
        } else {
            selectTab(typeText, sizeText);
        }

        SkinViews.applyThemeToTextGroup((ViewGroup) v.findViewById(R.id.cate_title_container));
    }

    /**
     * The first argument is deselected and plain, and the second is selected and bold, whatever
     * the parameter names say. For example, selectedTab 1 with (typeText, sizeText) bolds the path
     * label, shows folderList and sets adapter to folderAdapter.
     */
    private void selectTab(TextView sizeText, TextView typeText) {
        sizeText.setSelected(false);
        typeText.setSelected(true);
        sizeText.setTypeface(Typeface.DEFAULT);
        typeText.setTypeface(Typeface.DEFAULT_BOLD);
        if (selectedTab == 0) {
            formatList.setVisibility(View.VISIBLE);
            folderList.setVisibility(View.GONE);
            adapter = formatAdapter;
        } else {
            formatList.setVisibility(View.GONE);
            folderList.setVisibility(View.VISIBLE);
            adapter = folderAdapter;
        }
    }

    @Override
    public final String getTitle() {
        return "doc";
    }

    @Override
    public final String getSubtitle() {
        return "8";
    }

    @Override
    public final String getHint() {
        return "16";
    }

    @Override
    public final String getTip() {
        // Gives "0" for the format tab and "1" for the folder tab, used as the kltn stats value.
        return String.valueOf(selectedTab);
    }

    @Override
    protected final LoadListener createPresenter() {
        // fileSource is stored before it is passed to the loader, so onSendRequest can later read
        // its folders.
        fileSource = new DocFileUseCase();
        presenter = new FolderLoader(this, fileSource, FileUtils.getExternalStoragePath());
        return presenter;
    }

    @Override
    protected final String getEmptyHint(Context context) {
        return AppContext.appContext.getResources().getString(R.string.empty_content_two);
    }


    @Override
    public final void onSendRequest(ArrayList<DocCategoryBean> response, Intent intent) {
        // A null or empty response shows the empty pane and returns without touching either
        // adapter, so earlier items stay in place.
        if (response == null || response.size() == 0) {
            onRefresh();
            return;
        }
        onRetry();
        // The folders are copied into a new list before being handed to the folder adapter. The
        // format adapter receives the response list itself.
        folderAdapter.setItems(new ArrayList(fileSource.folders));
        formatAdapter.setItems(response);
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible) {
        // super updates whichever adapter is current. Both are then updated, so the hidden list
        // also stays in step.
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
        // After both adapters' select states are updated, the presenter reloads the data.
        presenter.reload();
    }
}
