/*
 * Feeds a ListView that switches between a collapsed view of categories and an expanded view in
 * which each category row is followed by its DocGroupBean file rows. The showCategories flag picks
 * which list, categories or files, backs getCount, getItemAt and getItemViewType. Tapping any
 * category row flips the flag, re-attaches the adapter and scrolls to the same category in the new
 * list. setData fills both lists together, file check marks are read from the TransferManager3
 * queue each time a row binds, and a category's mark is derived from the files after it.
 * Checkboxes and their click handlers appear only while the controller reports an item count of 1.
 */
package com.ai.vshare.home.sharecenter.local.adapter;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.fragment.LocalShareFragment;
import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.DocGroupBean;
import com.dorrorex.bean.MusicCategoryBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ViewHolder;

import java.util.ArrayList;

public final class FileListAdapter2 extends AudioListAdapter {
    /**
     * The ListView this adapter draws into, taken from the parent of the first getView call; the
     * category click handler needs it to re-attach the adapter and restore the scroll position.
     */
    ListView listView2;
    /**
     * True shows only the categories (collapsed); false shows files, where category rows act as
     * headers between file rows. Rows start collapsed.
     */
    boolean showCategories = true;
    /**
     * Rows for the collapsed view.
     */
    ArrayList<MusicCategoryBean> categories = new ArrayList<>();
    private LocalShareFragment parentFragment;
    /**
     * Rows for the expanded view: MusicCategoryBean headers mixed with DocGroupBean files, each
     * header followed by its files up to the next header. The category checkbox scan in getView
     * depends on this order.
     */
    ArrayList<TransportBean> files = new ArrayList<>();
    private int itemLimit = 3;

    public FileListAdapter2(LocalShareFragment localShareFragment, LoadListener loadListener, ListView listView) {
        super(localShareFragment.getContext(), loadListener, listView);
        this.parentFragment = localShareFragment;
    }

    @Override
    public final Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public final int getCount() {
        // The count follows the active list, so it changes as soon as showCategories flips and the
        // adapter is notified.
        if (this.showCategories) {
            return this.categories.size();
        }
        return this.files.size();
    }

    @Override
    public final int getViewTypeCount() {
        // Three types are declared, though only 1 and 2 are returned; Android requires every
        // returned type to be below this count.
        return 3;
    }

    @Override
    public final int getItemViewType(int i) {
        // Collapsed mode holds only categories, so every row is a category row (type 2). In
        // expanded mode DocGroupBean rows are type 1 and everything else, the category headers, is
        // type 2.
        if (this.showCategories) {
            return 2;
        }
        if (getItemAt(i) instanceof DocGroupBean) {
            return 1;
        }
        return 2;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder2;
        // Captured once; later calls keep the first parent.
        if (this.listView2 == null) {
            this.listView2 = (ListView) viewGroup;
        }
        switch (getItemViewType(i)) {
            case 2:
                viewHolder2 = ViewHolder.get(this.context, view, viewGroup, R.layout.swof_file_list_category_item);
                final MusicCategoryBean musicCategoryBean = (MusicCategoryBean) getItemAt(i);
                // In collapsed mode the bean comes from categories, so this lookup in files
                // depends on equals matching. A miss returns -1 and the scan below starts at index
                // 0.
                int indexOf = this.files.indexOf(musicCategoryBean);
                // A category is checked when every file up to the next category is checked
                boolean z = true;
                // With files [A, f1, f2, B, f3] and A at 0, the scan reads f1 and f2 and stops at
                // B; if f2 is unchecked, A shows unchecked. A category with no files after it
                // stays checked.
                for (int i3 = indexOf + 1; i3 < this.files.size(); i3++) {
                    TransportBean transportBean = this.files.get(i3);
                    if (transportBean instanceof MusicCategoryBean) {
                        break;
                    } else if (transportBean instanceof DocGroupBean) {
                        if (!transportBean.isChecked) {
                            z = false;
                            break;
                        }
                    }
                }
                // The derived state is written back into the bean, so the selection click below
                // toggles from it.
                musicCategoryBean.isChecked = z;
                viewHolder2.setText(R.id.title, musicCategoryBean.nameKey);
                String string = AppContext.appContext.getResources().getString(R.string.items);
                // sequence is shown as the count, followed by a space and the R.string.items text.
                viewHolder2.setText(R.id.file_count, musicCategoryBean.sequence + " " + string);
                ImageView imageView = (ImageView) viewHolder2.findView(R.id.file_item_img);
                FileIconLoader.show(imageView, musicCategoryBean, null, false);
                final SelectView selectView = (SelectView) viewHolder2.findView(R.id.file_item_check);
                selectView.setSelectState(musicCategoryBean.isChecked);
                View findView = viewHolder2.findView(R.id.arrow_view);
                // The arrow is unrotated when collapsed and turned 90 degrees when expanded.
                if (this.showCategories) {
                    findView.setRotation(0.0f);
                } else {
                    findView.setRotation(90.0f);
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                // An item count of 1 from the controller switches rows into selection mode: the
                // checkbox is visible and the icon is pushed to 50dp. Otherwise the checkbox is
                // hidden and the icon sits at 15dp.
                if (this.controller.getItemCount() == 1) {
                    layoutParams.leftMargin = CommonUtils.dpToPx(50.0f);
                    viewHolder2.findView(R.id.file_item_check_layout).setVisibility(0);
                    viewHolder2.findView(R.id.file_item_check_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Toggles the category, reports it through onSelectChanged, then lets
                            // selectChildren carry the new state to its files.
                            musicCategoryBean.isChecked = !musicCategoryBean.isChecked;
                            FileListAdapter2.this.onSelectChanged(selectView, musicCategoryBean.isChecked, musicCategoryBean);
                            musicCategoryBean.selectChildren();
                        }
                    });
                    viewHolder2.itemView.setOnLongClickListener(null);
                } else {
                    layoutParams.leftMargin = CommonUtils.dpToPx(15.0f);
                    viewHolder2.findView(R.id.file_item_check_layout).setVisibility(8);
                    viewHolder2.itemView.setOnLongClickListener(null);
                }
                // The bean is stored as a tag, so the click handler reads whichever bean was last
                // bound to this recycled view.
                viewHolder2.itemView.setTag(R.id.data, musicCategoryBean);
                viewHolder2.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Object tag = view.getTag(R.id.data);
                        if (tag instanceof MusicCategoryBean) {
                            MusicCategoryBean musicCategoryBean = (MusicCategoryBean) tag;
                            int i;
                            // Position of the tapped category in the list that is shown next
                            search:
                            {
                                // Searches the list that becomes visible after the toggle: while
                                // collapsed it looks in files, while expanded it looks in
                                // categories, matching on nameKey.
                                if (FileListAdapter2.this.showCategories) {
                                    for (i = 0; i < FileListAdapter2.this.files.size(); i++) {
                                        TransportBean transportBean = FileListAdapter2.this.files.get(i);
                                        if ((transportBean instanceof MusicCategoryBean) && transportBean.nameKey.equals(musicCategoryBean.nameKey)) {
                                            break search;
                                        }
                                    }
                                } else {
                                    for (i = 0; i < FileListAdapter2.this.categories.size(); i++) {
                                        if (FileListAdapter2.this.categories.get(i).nameKey.equals(musicCategoryBean.nameKey)) {
                                            break search;
                                        }
                                    }
                                }
                                // Reached only when no match breaks out of the block; the list
                                // then falls back to the top.
                                i = 0;
                            }
                            FileListAdapter2.this.showCategories = !FileListAdapter2.this.showCategories;
                            FileListAdapter2.this.notifyDataSetChanged();
                            // Setting the adapter again resets the list, so setSelection restores
                            // the position, with header views added because it counts them.
                            // Tapping category B while collapsed, with files [A, f1, B, f2],
                            // selects row 2 plus headers.
                            FileListAdapter2.this.listView2.setAdapter(FileListAdapter2.this);
                            FileListAdapter2.this.listView2.setSelection(i + FileListAdapter2.this.listView2.getHeaderViewsCount());
                        }
                    }
                });
                // Only views without a background get the white one, so a recycled view keeps what
                // it has.
                if (viewHolder2.itemView.getBackground() == null) {
                    AppUtils.setWhiteBackground(viewHolder2.itemView);
                }
                setTitleColor(viewHolder2, R.id.title, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
                setTitleColor(viewHolder2, R.id.file_count, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
                break;
            default:
                // Type 1: DocGroupBean file rows.
                viewHolder2 = createFileView(i, view, viewGroup);
                break;
        }
        if (viewHolder2 == null) {
            return null;
        }
        return viewHolder2.itemView;
    }

    /**
     * The pair's first part holds categories and its second the files, which also replace the
     * inherited items. A null pair or a null part leaves that local list empty, but items is
     * replaced only when second is present.
     */
    public final void setData(Pair<ArrayList<MusicCategoryBean>, ArrayList<TransportBean>> pair) {
        if (!(pair == null || pair.second == null)) {
            this.items.clear();
            this.items.addAll(pair.second);
        }
        this.categories.clear();
        this.files.clear();
        if (pair != null) {
            if (pair.first != null) {
                this.categories.addAll(pair.first);
            }
            if (pair.second != null) {
                this.files.addAll(pair.second);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final void updateSelectStates(boolean z) {
        // Re-reads every file's mark from the transfer queue before the superclass refresh runs.
        for (TransportBean transportBean : this.files) {
            transportBean.isChecked = TransferManager3.getInstance().containsQueued(transportBean.getHashCode());
        }
        super.updateSelectStates(z);
    }

    /**
     * Builds a file row. The position must point at a DocGroupBean, which getView ensures by
     * routing only type 1 here.
     */
    private ViewHolder createFileView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = ViewHolder.get(this.context, view, viewGroup, R.layout.swof_music_fodler_file_list_item);
        final DocGroupBean docGroupBean = (DocGroupBean) getItemAt(i);
        viewHolder.setText(R.id.file_name, docGroupBean.ownerName);
        TextView textView = (TextView) viewHolder.findView(R.id.file_size);
        // A size of 0 or less leaves the size text blank; applyItemColors then shows the name in
        // the lighter gray.
        if (docGroupBean.fileSize > 0) {
            textView.setText(docGroupBean.getDisplaySize());
        } else {
            textView.setText("");
        }
        ImageView imageView = (ImageView) viewHolder.findView(R.id.file_item_img);
        FileIconLoader.show(imageView, docGroupBean, null, false);
        ImageView imageView2 = (ImageView) viewHolder.findView(R.id.iv_add_favour_btn);
        // Queue membership overrides whatever mark the bean had, on every bind.
        docGroupBean.isChecked = TransferManager3.getInstance().containsQueued(docGroupBean.getHashCode());
        final SelectView selectView = (SelectView) viewHolder.findView(R.id.file_item_check);
        selectView.setSelectState(docGroupBean.isChecked);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (this.controller.getItemCount() == 1) {
            imageView2.setVisibility(8);
            layoutParams.leftMargin = CommonUtils.dpToPx(50.0f);
            selectView.setVisibility(0);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // XOR with true flips the mark.
                    docGroupBean.isChecked ^= true;
                    FileListAdapter2.this.onSelectChanged(selectView, docGroupBean.isChecked, docGroupBean);
                }
            });
            viewHolder.itemView.setOnLongClickListener(null);
        } else {
            imageView2.setVisibility(0);
            layoutParams.leftMargin = CommonUtils.dpToPx(15.0f);
            selectView.setVisibility(8);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    FileListAdapter2.this.controller.onItemClicked(docGroupBean);
                }
            });
            // Long presses are consumed and do nothing in this mode.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    return true;
                }
            });
        }
        // The icon opens the file in either mode, but only when the bean is enabled.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (docGroupBean.isEnabled) {
                    FileListAdapter2.this.controller.onItemClicked(docGroupBean);
                }
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
            }
        });
        applyItemColors(viewHolder, docGroupBean);
        return viewHolder;
    }

    /**
     * Indexes the active list; a position past its size throws IndexOutOfBoundsException from
     * ArrayList.get.
     */
    private TransportBean getItemAt(int i) {
        if (this.showCategories) {
            return this.categories.get(i);
        }
        return this.files.get(i);
    }

    @Override
    public final boolean isAllSelected() {
        // An empty list is never all-selected.
        if (this.files.size() == 0) {
            return false;
        }
        for (TransportBean transportBean : this.files) {
            // Entries with fileType 4 are skipped; every other entry in files must be in the
            // transfer queue for the result to be true.
            if (transportBean.fileType != 4 && !TransferManager3.getInstance().containsQueued(transportBean.getHashCode())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets a gray background only on views without one, then picks colors: files with a size get a
     * gray name and gray25 size, and files sized 0 or less get a gray25 name and red size text.
     */
    private static void applyItemColors(ViewHolder viewHolder, DocGroupBean docGroupBean) {
        if (viewHolder.itemView.getBackground() == null) {
            AppUtils.setGrayBackground(viewHolder.itemView);
        }
        if (docGroupBean.fileSize > 0) {
            setTitleColor(viewHolder, R.id.file_name, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
            setTitleColor(viewHolder, R.id.file_size, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
            return;
        }
        setTitleColor(viewHolder, R.id.file_name, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
        setTitleColor(viewHolder, R.id.file_size, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_red));
    }
}
