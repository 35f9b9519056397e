/*
 * Turns an ordered list of picture items, where each category header is followed by its members,
 * into two shapes for one ListView: a grouped shape of header rows and grid rows of up to four
 * pictures, and a flat shape listing only the headers. setItems marks each item checked from the
 * transfer queue and then fills sections and flatItems together. flatMode decides which of the two
 * lists getCount, getItemViewType and getView read. Clicking a header in either shape calls
 * setExpanded, which flips flatMode and reattaches the adapter so the ListView rebuilds and
 * scrolls to the same category. Selection controls appear only when controller.getItemCount()
 * returns 1.
 */
package com.ai.vshare.home.sharecenter.local.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.skin.SkinResources.SkinHolder;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.PicCategoryBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter that groups picture items by category: either category headers followed by grid rows,
 * or a flat list of the categories only.
 */
public final class FileCategoryAdapter extends BaseFileAdapter<PicCategoryBean> {
    /**
     * Pictures per grid row. The constructor fixes it at 4, and it is used both to split rows and
     * to size cells.
     */
    private int columnCount;
    /**
     * Grouped shape: each entry is either a one-element list holding a category header or a row of
     * one to columnCount pictures, in item order. After setItems no empty entry is left.
     */
    List<List<PicCategoryBean>> sections = new ArrayList<>();
    /**
     * Flat shape: the headers of the categories that kept at least one picture, in the same order
     * as their header entries in sections.
     */
    List<PicCategoryBean> flatItems = new ArrayList<>();
    /**
     * When true the adapter shows flatItems with view type 2; when false it shows sections with
     * types 0 and 1.
     */
    private boolean flatMode = false;
    private ListView listView;
    /**
     * Side of one square grid cell in pixels, computed on the first grid row bound and then
     * reused; 0 means not yet known.
     */
    private int cachedItemSize;
    private int cachedScreenWidth;

    public FileCategoryAdapter(Context context, LoadListener controller, boolean flatMode, ListView listView) {
        super(context, controller);
        this.listView = listView;

        columnCount = 4;
        this.flatMode = flatMode;
    }

    @Override
    public final void setItems(List<PicCategoryBean> items) {
        this.items.clear();
        // Each item's checked flag is reset from whether its hash code is already in the transfer
        // queue, so checks reflect what is queued.
        for (TransportBean info : items) {
            if (info != null) {
                info.isChecked = TransferManager3.getInstance().containsQueued(info.getHashCode());
            }
        }
        this.items.addAll(items);
        controller.onLoadFinished();

        sections.clear();
        flatItems.clear();
        // dst is the list being filled, and count is how many pictures the current row holds.
        List<PicCategoryBean> dst = null;
        int count = 0;
        for (PicCategoryBean item : this.items) {
            if (item != null) {
                // A header closes the previous category: if that category got no pictures,
                // removeEmptyTail first drops its header and its empty row.
                if (isCategoryHeader(item)) {
                    removeEmptyTail();

                    flatItems.add(item);

                    dst = new ArrayList<>();
                    dst.add(item);
                    sections.add(dst);

                    // add empty item to end
                    List<PicCategoryBean> empty = new ArrayList<>();
                    sections.add(empty);

                    // The empty list just added is the category's first row, so count restarts at
                    // 0 and the next pictures go into it.
                    count = 0;
                    continue;
                }

                // Pictures fill the last row until it holds columnCount, then start a new row.
                // Example with four columns: header H followed by p1..p5 gives sections [H],
                // [p1,p2,p3,p4], [p5] and flatItems [H].
                if (count < columnCount) {
                    // Pictures that come before any header find no section and are dropped, and
                    // count is not raised for them.
                    if (sections.size() - 1 >= 0) {
                        sections.get(sections.size() - 1).add(item);
                        count++;
                    }

                } else {
                    dst = new ArrayList<>();
                    dst.add(item);
                    sections.add(dst);
                    count = 1;
                }
            }
        }

        // Drops the last category too if it ended with no pictures.
        removeEmptyTail();

        notifyDataSetChanged();
    }

    /**
     * Undoes the header step only when the last entry is a still-empty first row: it removes that
     * row, the header before it, and the header's copy in flatItems. Rows holding pictures are
     * never removed here.
     */
    private void removeEmptyTail() {
        if (sections.size() >= 2 && sections.get(sections.size() - 1).size() == 0) {
            sections.remove(sections.size() - 1);
            sections.remove(sections.size() - 1);
            flatItems.remove(flatItems.size() - 1);
        }
    }

    @Override
    public final void addItems(List<TransportBean> items) {

    }

    @Override
    public final int getItemViewType(int position) {
        if (flatMode) {
            return 2;
        }

        // A section whose first element is a header is a header row (type 0); any other section is
        // a grid row (type 1).
        List<PicCategoryBean> list1 = sections.get(position);
        boolean b1 = (list1 != null && list1.size() > 0 && !isCategoryHeader(list1.get(0)));
        if (b1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public final int getViewTypeCount() {
        // Covers types 0, 1 and 2, so ListView keeps separate recycled views for each.
        return 3;
    }

    @Override
    public final int getCount() {
        if (flatMode) {
            return flatItems.size();
        } else {
            return sections.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        if (flatMode) {
            // In flat mode no row data is exposed through getItem; getView reads flatItems
            // directly.
            return Collections.emptyList();
        } else {
            return sections.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        switch (getItemViewType(position)) {
            case 1: {
                // Grid row: one horizontal LinearLayout whose children are the picture cells.
                holder = ViewHolder.get(context, convertView, parent, R.layout.swof_pic_list_item_grid);
                LinearLayout layout = (LinearLayout) holder.findView(R.id.swof_pic_item_ll);

                int size2 = sections.get(position).size();
                for (int i = 0; i < size2; i++) {
                    final PicCategoryBean info = sections.get(position).get(i);

                    // The child at the same index, which is null for a new row view, is passed to
                    // ViewHolder.get as the view to reuse.
                    final View child = layout.getChildAt(i);
                    ViewHolder item = ViewHolder.get(context, child, layout, R.layout.swof_grid_item_photo);

                    ImageView imgView = (ImageView) item.findView(R.id.swof_grid_photo_img);
                    final SelectView checkView = (SelectView) item.findView(R.id.swof_grid_photo_checked);
                    final FrameLayout checkContainer = (FrameLayout) item.findView(R.id.swof_grid_photo_checked_area);

                    FileIconLoader.show(imgView, info, null, false);

                    checkView.setSelectState(info.isChecked);

                    // In selection mode the check area is shown and toggles the item; otherwise it
                    // is hidden, and a long press is consumed without action.
                    if (controller.getItemCount() == 1) {
                        checkContainer.setVisibility(View.VISIBLE);
                        checkContainer.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                info.isChecked = !info.isChecked;
                                onSelectChanged(checkView, info.isChecked, info);
                            }
                        });
                        item.itemView.setOnLongClickListener(null);
                    } else {
                        checkContainer.setVisibility(View.GONE);
                        item.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return true;
                            }
                        });
                    }

                    View tmp = item.itemView;
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-2, -2);
                    int margin = CommonUtils.dpToPx(4.0f);

                    // Horizontal padding of the row, 14dp on each side.
                    int padding = CommonUtils.dpToPx(14.0f) * 2;

                    // Cell size example: a 1080px screen at 3x density gives a margin of 12px and
                    // padding of 84px, so (1080 - 3*12 - 84) / 4 = 240px. If the screen width
                    // reads 0, width and height stay -2 (wrap content) and nothing is cached.
                    if (cachedItemSize != 0) {
                        param.width = cachedItemSize;
                        param.height = cachedItemSize;
                    } else {
                        if (cachedScreenWidth == 0) {
                            cachedScreenWidth = CommonUtils.getScreenWidth();
                        }
                        if (cachedScreenWidth != 0) {
                            int w = (cachedScreenWidth - (columnCount - 1) * margin - padding) / columnCount;
                            param.width = w;
                            param.height = w;
                            cachedItemSize = w;
                        }
                    }

                    param.leftMargin = margin;
                    // Only the gaps between cells get the 4dp margin, so the first column has
                    // none.
                    if (i == 0) {
                        param.leftMargin = 0;
                    }

                    tmp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PicCategoryBean item = info;
                            if (null != item) {
                                // Clicks on a category header are not passed on; every other item
                                // goes to controller.onItemClicked.
                                if (item.fileType != 4 || !info.isCategory) {
                                    controller.onItemClicked(item);
                                }
                            }
                        }
                    });

                    // The cell is added with these params only when it is not already in the
                    // layout; a cell that is already attached keeps the params it was added with.
                    if (tmp.getParent() == null) {
                        layout.addView(tmp, param);
                    }
                    tmp.setVisibility(View.VISIBLE);
                }

                // A short last row hides the cells left over from earlier bindings; for example, a
                // row of 1 hides cells 1 to 3.
                if (columnCount - size2 > 0) {
                    for (int i = size2; i < columnCount; i++) {
                        View childAt = layout.getChildAt(i);
                        if (null != childAt) {
                            childAt.setVisibility(View.GONE);
                        }
                    }
                }

                break;
            }

            case 2: {
                // Flat mode: the row is a category header taken from flatItems.
                final PicCategoryBean itemInfo = flatItems.get(position);

                holder = ViewHolder.get(context, convertView, parent, R.layout.swof_file_list_category_item);
                final SelectView checkView = (SelectView) holder.findView(R.id.file_item_check);
                ImageView iconView = (ImageView) holder.findView(R.id.file_item_img);

                bindItem(itemInfo, holder, checkView, iconView);

                View arrowView = holder.findView(R.id.arrow_view);
                if (flatMode) {
                    arrowView.setRotation(0.0f);
                } else {
                    arrowView.setRotation(90.0f);
                }

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) iconView.getLayoutParams();

                // Selection mode moves the icon 50dp right to make room for the check box.
                if (controller.getItemCount() == 1) {
                    param.leftMargin = CommonUtils.dpToPx(50.0f);
                    holder.findView(R.id.file_item_check_layout).setVisibility(View.VISIBLE);
                    holder.findView(R.id.file_item_check_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemInfo.isChecked = !itemInfo.isChecked;
                            onSelectChanged(checkView, itemInfo.isChecked, itemInfo);
                        }
                    });
                    holder.itemView.setOnLongClickListener(null);

                } else {
                    param.leftMargin = CommonUtils.dpToPx(15.0f);
                    holder.findView(R.id.file_item_check_layout).setVisibility(View.GONE);
                    holder.itemView.setOnLongClickListener(null);
                }

                holder.itemView.setTag(R.id.data, itemInfo);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object object = v.getTag(R.id.data);
                        if (object instanceof PicCategoryBean) {
                            PicCategoryBean item = (PicCategoryBean) object;
                            // Clicking a header switches to the grouped shape. The one-element
                            // section with the same nameKey and rawId is looked up so the list
                            // scrolls to it; if none matches, index stays 0 and the list scrolls
                            // to the first row.
                            if (item.fileType == 4) {
                                int index = 0;
                                for (int i = 0; i < sections.size(); i++) {
                                    if (sections.get(i).size() == 1) {
                                        if (sections.get(i).get(0).nameKey.equals(item.nameKey) && sections.get(i).get(0).rawId == item.rawId) {
                                            index = i;
                                            break;
                                        }
                                    }
                                }

                                setExpanded(false, index);
                            }
                        }
                    }
                });

                applyTheme(holder);
            }
            break;

            case 0: {
                // Grouped-mode header row: the section holds only the header.
                final PicCategoryBean viewModel = sections.get(position).get(0);

                holder = ViewHolder.get(context, convertView, parent, R.layout.swof_file_list_category_item);
                final SelectView checkView = (SelectView) holder.findView(R.id.file_item_check);
                ImageView iconView = (ImageView) holder.findView(R.id.file_item_img);

                View arrowView = holder.findView(R.id.arrow_view);
                if (flatMode) {
                    arrowView.setRotation(0.0f);
                } else {
                    arrowView.setRotation(90.0f);
                }

                bindItem(viewModel, holder, checkView, iconView);

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) iconView.getLayoutParams();

                if (controller.getItemCount() == 1) {
                    param.leftMargin = CommonUtils.dpToPx(50.0f);
                    holder.findView(R.id.file_item_check_layout).setVisibility(View.VISIBLE);
                    holder.findView(R.id.file_item_check_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggling a header checks or unchecks all its pictures, then
                            // notifyDataSetChanged redraws the grid rows so their check boxes
                            // follow.
                            viewModel.isChecked = !viewModel.isChecked;
                            syncChildrenChecked(viewModel);

                            onSelectChanged(checkView, viewModel.isChecked, viewModel);
                            notifyDataSetChanged();
                        }
                    });
                    holder.itemView.setOnLongClickListener(null);

                } else {
                    param.leftMargin = CommonUtils.dpToPx(15.0f);
                    holder.findView(R.id.file_item_check_layout).setVisibility(View.GONE);
                    holder.itemView.setOnLongClickListener(null);
                }

                holder.itemView.setTag(R.id.data, viewModel);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object object = v.getTag(R.id.data);
                        if (object instanceof PicCategoryBean) {
                            PicCategoryBean item = (PicCategoryBean) object;
                            // Clicking a header switches to the flat shape, scrolled to the
                            // header's position in flatItems found by nameKey and rawId, or to the
                            // first entry if none matches.
                            int index = 0;
                            for (int i = 0; i < flatItems.size(); i++) {
                                PicCategoryBean flatItem = flatItems.get(i);
                                if (flatItem.nameKey.equals(item.nameKey) && flatItem.rawId == item.rawId) {
                                    index = i;
                                    break;
                                }
                            }
                            setExpanded(true, index);
                            return;
                        }
                    }
                });

                applyTheme(holder);
            }
            break;

            default:
                break;
        }

        if (holder == null) {
            return null;
        }
        return holder.itemView;
    }

    public final void setExpanded(boolean expand, int index) {
        // flatMode takes the value of expand: true shows flatItems, false shows sections. Setting
        // the adapter again makes ListView re-read the count and view types, and the selection
        // index is shifted by the header views because adapter positions start after them.
        flatMode = expand;
        listView.setAdapter(this);
        listView.setSelection(index + listView.getHeaderViewsCount());
    }

    private void bindItem(final PicCategoryBean viewModel, ViewHolder holder, final SelectView checkView,
        ImageView iconView) {
        // The header's checked flag is recomputed from its pictures on every bind, overwriting the
        // stored value.
        viewModel.isChecked = isGroupChecked(viewModel);

        holder.setText(R.id.title, viewModel.nameKey);
        String itemsName = AppContext.appContext.getResources().getString(R.string.items);
        // The count text is sequence, a space, then the R.string.items string.
        String result = viewModel.sequence + " " + itemsName;
        holder.setText(R.id.file_count, result);

        FileIconLoader.show(iconView, viewModel, null, false);

        checkView.setSelectState(viewModel.isChecked);
    }

    /**
     * Walks items from just after the header until the next header or the end. It returns false at
     * the first unchecked picture and true otherwise, so a header with no pictures after it counts
     * as checked. Null items are skipped.
     */
    private boolean isGroupChecked(PicCategoryBean viewModel) {
        boolean checked = true;
        int index = items.indexOf(viewModel);

        for (int i = index + 1; i < items.size(); i++) {
            PicCategoryBean item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.fileType == 4 && item.isCategory) {
                break;
            }

            if (!item.isChecked) {
                checked = false;
                break;
            }
        }

        return checked;
    }

    private static boolean isCategoryHeader(PicCategoryBean item) {
        return item.fileType == 4 && item.isCategory;
    }

    @Override
    public final boolean isAllSelected() {
        // True only when items holds at least one non-null entry and every entry whose fileType is
        // not 4 is in the transfer queue. Entries of fileType 4 are not checked against the queue,
        // and a list of only nulls gives false.
        boolean ret = false;
        if (items.size() == 0) {
            return false;
        }

        for (TransportBean bean : items) {
            if (bean == null) {
                continue;
            }
            if (bean.fileType != 4 && !TransferManager3.getInstance().containsQueued(bean.getHashCode())) {
                return false;
            } else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Applies the white row background, then gray title and lighter gray count colors from the
     * current skin.
     */
    private static void applyTheme(ViewHolder holder) {
        AppUtils.setWhiteBackground(holder.itemView);

        int color = SkinHolder.getInstance().getColor2(R.color.skin_default_gray);
        setTitleColor(holder, R.id.title, color);

        color = SkinHolder.getInstance().getColor2(R.color.skin_default_gray25);
        setTitleColor(holder, R.id.file_count, color);
    }

    // Copies the category's checked state to all of its children.
    private static void syncChildrenChecked(PicCategoryBean category) {
        if (category.children != null && category.children.size() > 0) {
            Iterator<TransportBean> iterator = category.children.iterator();
            while (iterator.hasNext()) {
                iterator.next().isChecked = category.isChecked;
            }
        }
    }
}
