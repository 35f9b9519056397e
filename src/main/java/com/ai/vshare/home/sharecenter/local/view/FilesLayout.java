package com.ai.vshare.home.sharecenter.local.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ai.vshare.category.CategoryItem;
import com.ai.vshare.category.CategoryLayout;
import com.ai.vshare.category.CategoryLoader;
import com.ai.vshare.category.GridCategoryLayout;
import com.ai.vshare.filemanager.FileManagerActivity;
import com.dorrorex.util.CommonUtils;

import java.util.ArrayList;

/**
 * Content of the share centre's Files tab: the category grid (counts from CategoryLoader) above
 * the storage usage bar. refresh() reloads the counts and the usage.
 */
public final class FilesLayout extends LinearLayout implements CategoryLoader.OnLoadListener, CategoryLayout.OnItemClickListener {
    private final GridCategoryLayout categoryLayout;
    private final CategoryLoader categoryLoader = new CategoryLoader();
    private final StorageUsageView storageUsageView;

    public FilesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        categoryLayout = new GridCategoryLayout(context);
        categoryLayout.setOnItemClickListener(this);
        addView(categoryLayout.container);
        storageUsageView = new StorageUsageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(24.0f));
        params.leftMargin = params.rightMargin = params.topMargin = CommonUtils.dpToPx(16.0f);
        addView(storageUsageView, params);
        refresh();
    }

    public final void refresh() {
        categoryLayout.setItems(categoryLoader.load(this));
        storageUsageView.refreshUsage();
    }

    @Override
    public final void onLoaded(ArrayList<CategoryItem> items) {
        categoryLayout.setItems(items);
    }

    /**
     * Opens the category in the file manager, as FileOpener does for folders (key_type): the
     * grid's cells, in CategoryLoader's order, are the manager's pages 14, 4, 3, 5, 2, 8, 9, 11.
     */
    @Override
    public final void onItemClick(int position, CategoryItem item) {
        Intent intent = new Intent(getContext(), FileManagerActivity.class);
        intent.putExtra("key_type", new int[]{14, 4, 3, 5, 2, 8, 9, 11}[position]);
        if (!(getContext() instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }
}
