/*
 * Shows a two-level list of folders and their children, in either a view of folders only or a flat
 * view that places each bean directly before its children. setItems stores the top-level beans and
 * rebuildFlatList fills folders and flatItems from them. getCount, getItemAt and getItemViewType
 * each read whichever list folderMode selects. Tapping a category row finds the tapped bean by
 * nameKey in the other list and calls switchMode, which attaches the adapter again and scrolls
 * there. Select-all, the all-selected check and the queue sync use flatItems, so children count as
 * well as top-level beans.
 */
package com.ai.vshare.home.sharecenter.local.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ViewHolder;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileIconLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class CategoryFileAdapter<T extends TransportBean> extends BaseFileAdapter<T> {
    /**
     * true shows only folders; false shows flatItems.
     */
    protected boolean folderMode = true;
    /**
     * Holds the top-level beans whose children list is non-null, in items order.
     */
    protected ArrayList<T> folders = new ArrayList<>();
    /**
     * Holds each top-level bean followed directly by its children. For example, folder A with
     * children a1 and a2 followed by file B gives A, a1, a2, B.
     */
    protected ArrayList<TransportBean> flatItems = new ArrayList<>();
    /**
     * This field may be null after construction; getView then uses the parent ViewGroup as the
     * ListView.
     */
    protected ListView listView;

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public CategoryFileAdapter(final Context context, LoadListener controller, ListView listView) {
        super(context, controller);
        this.listView = listView;
    }

    public final void collapse() {
        // Only the flag changes; nothing is refreshed here, so the caller must refresh the list
        // for the change to show.
        folderMode = true;
    }

    public final void switchMode(boolean folderMode, int position) {
        this.folderMode = folderMode;
        notifyDataSetChanged();
        // Setting the adapter again rebuilds the ListView's rows for the new mode. setSelection
        // then adds the header count, so position 3 with one header selects row 4.
        listView.setAdapter(CategoryFileAdapter.this);
        listView.setSelection(position + listView.getHeaderViewsCount());
    }

    /**
     * A position outside the selected list throws IndexOutOfBoundsException from the list.
     */
    public final TransportBean getItemAt(int position) {
        if (folderMode) {
            return folders.get(position);
        } else {
            return flatItems.get(position);
        }
    }

    @Override
    public int getCount() {
        int count;
        if (folderMode) {
            count = folders.size();
        } else {
            count = flatItems.size();
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    protected ViewHolder buildCategoryView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout.swof_file_list_category_item);
        final TransportBean item = getItemAt(position);

        // This runs before item.isChecked is read, so the check view shows the state after the
        // update.
        item.updateChildrenChecked();

        viewHolder.setText(R.id.title, item.nameKey);
        String strExt = context.getResources().getString(R.string.items);
        // sequence is shown as the count next to the localized items label.
        viewHolder.setText(R.id.file_count, item.sequence + " " + strExt);

        final ImageView icon = (ImageView) viewHolder.findView(R.id.file_item_img);
        setIcon(icon, (T) item);

        final SelectView check = (SelectView) viewHolder.findView(R.id.file_item_check);
        check.setSelectState(item.isChecked);
        final View arrowView = viewHolder.findView(R.id.arrow_view);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        // In selection mode only the check area toggles; a tap on the row itself still switches
        // the mode below.
        if (controller.getItemCount() == 1) {
            params.leftMargin = CommonUtils.dpToPx(50);

            // click on check
            viewHolder.findView(R.id.file_item_check_layout).setVisibility(View.VISIBLE);
            viewHolder.findView(R.id.file_item_check_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The folder is toggled and selectChildren applies the change to its children.
                    // After the change is reported, the whole list is refreshed so the child rows
                    // redraw with their new state.
                    item.isChecked = !item.isChecked;
                    item.selectChildren();
                    onSelectChanged(check, item.isChecked, item);
                    notifyDataSetChanged();

                }
            });

            viewHolder.itemView.setOnLongClickListener(null);
        } else {
            params.leftMargin = CommonUtils.dpToPx(15);
            viewHolder.findView(R.id.file_item_check_layout).setVisibility(View.GONE);
            viewHolder.itemView.setOnLongClickListener(null);
        }

        // The arrow is unrotated in folder mode and turned 90 degrees in flat mode.
        if (folderMode) {
            arrowView.setRotation(0f);
        } else {
            arrowView.setRotation(90f);
        }

        // The bean is stored on the row view, and the click handler reads it back from the tapped
        // view.
        viewHolder.itemView.setTag(R.id.data, item);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = v.getTag(R.id.data);

                if (object != null) {
                    int index;
                    TransportBean target = (TransportBean) object;
                    // From folder mode, the index is the target's position in flatItems; from flat
                    // mode, its position in folders. The first nameKey match wins and no match
                    // falls back to 0. For example, tapping folder B when flatItems is A, a1, a2,
                    // B gives index 3.
                    if (CategoryFileAdapter.this.folderMode) {
                        for (index = 0; index < flatItems.size(); ++index) {
                            if (CategoryFileAdapter.this.flatItems.get(index).nameKey.equals(target.nameKey)) {
                                break;
                            }
                        }

                        if (index >= flatItems.size()) {
                            index = 0;
                        }
                    } else {
                        for (index = 0; index < folders.size(); ++index) {
                            if (CategoryFileAdapter.this.folders.get(index).nameKey.equals(target.nameKey)) {
                                break;
                            }
                        }
                        if (index >= folders.size()) {
                            index = 0;
                        }
                    }
                    // Flips to the other mode and scrolls to the index found above.
                    switchMode(!folderMode, index);
                }

            }
        });

        applyCategoryTheme(viewHolder);

        return viewHolder;
    }

    /**
     * Builds the row for a single file. Its checked state is not read from the queue here;
     * updateSelectStates does that for flatItems.
     */
    protected ViewHolder buildFileView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout.swof_music_fodler_file_list_item);
        final TransportBean item = getItemAt(i);

        viewHolder.setText(R.id.file_name, item.nameKey);

        TextView fileSize = (TextView) viewHolder.findView(R.id.file_size);
        fileSize.setText(item.getDisplaySize());

        ImageView imageView = (ImageView) viewHolder.findView(R.id.file_item_img);
        FileIconLoader.show(imageView, item, null, false);

        final SelectView check = (SelectView) viewHolder.findView(R.id.file_item_check);
        check.setSelectState(item.isChecked);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (controller.getItemCount() == 1) {
            params.leftMargin = CommonUtils.dpToPx(50);

            check.setVisibility(View.VISIBLE);
            // click on item toggles the check
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.isChecked = !item.isChecked;
                    item.updateChildrenChecked();
                    onSelectChanged(check, item.isChecked, item);
                }
            });

            viewHolder.itemView.setOnLongClickListener(null);
        } else {
            params.leftMargin = CommonUtils.dpToPx(15);
            check.setVisibility(View.GONE);
            // click on item
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a bean whose isEnabled is false does nothing.
                    if (item.isEnabled) {
                        controller.onItemClicked(item);
                    }
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        // The icon's own listener takes the tap before the row does, so the icon opens an enabled
        // item even in selection mode.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isEnabled) {
                    controller.onItemClicked(item);
                }
            }
        });

        applyFileTheme(viewHolder);

        return viewHolder;
    }

    @Override
    public final void updateSelectStates(boolean force) {
        // flatItems includes children, so they are matched to the queue here. The base method then
        // handles items and refreshes the list.
        for (TransportBean item : flatItems) {
            item.isChecked = TransferManager3.getInstance().containsQueued(item.getHashCode());
        }
        super.updateSelectStates(force);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // The parent passed to getView is taken to be the ListView.
        if (listView == null) {
            listView = (ListView) viewGroup;
        }
        int viewType = getItemViewType(i);
        switch (viewType) {
            case 1:
                holder = buildCategoryView(i, convertView, viewGroup);
                break;
            case 0:
            default:
                holder = buildFileView(i, convertView, viewGroup);
                break;
        }
        // A null holder makes getView return null.
        return holder == null ? null : holder.itemView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Category rows and file rows use different layouts, so the ListView reuses each type only
        // for its own kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // directories in folder mode
        if (folderMode) {
            return 1;
        } else {
            // In flat mode the bean's isVisible picks the layout: true gives a category row and
            // false gives a file row.
            return getItemAt(position).isVisible ? 1 : 0;
        }
    }

    /**
     * The default icon is the skin's folder drawable.
     */
    protected void setIcon(ImageView view, T item) {
        view.setImageDrawable(SkinResources.SkinHolder.getInstance().getDrawable2(R.drawable
                .skin_default_swof_ic_folder));
    }

    @Override
    public final void setItems(List<T> list) {
        // Unlike the base version, this method does not match checked flags to the queue. The flat
        // lists are rebuilt after onLoadFinished but before notifyDataSetChanged, so the refresh
        // sees the new counts.
        items.clear();
        items.addAll(list);

        controller.onLoadFinished();
        rebuildFlatList();
        notifyDataSetChanged();
    }

    protected void rebuildFlatList() {
        folders.clear();
        flatItems.clear();
        for (T item : items) {
            flatItems.add(item);
            // Any non-null children list, even an empty one, makes the bean a folder.
            if (item.children != null) {
                folders.add(item);
                for (TransportBean child : item.children) {
                    flatItems.add(child);
                }
            }
        }
    }

    @Override
    public final void selectAll() {
        // flatItems is queued so that children are selected along with top-level beans.
        TransferManager3.getInstance().addFileEntries(flatItems, true);
    }

    @Override
    public final boolean isAllSelected() {
        if (flatItems.size() == 0) {
            return false;
        }
        for (TransportBean item : flatItems) {
            // Beans with fileType 4 are skipped, so they never block the all-selected result. An
            // empty list returns false.
            if (item.fileType != 4
                    && !TransferManager3.getInstance().containsQueued(item.getHashCode())) {
                return false;
            }
        }
        return true;
    }

    protected static void applyCategoryTheme(ViewHolder viewHolder) {
        // The white background is applied only when the row has none, so a reused row keeps its
        // background.
        if (viewHolder.itemView.getBackground() == null) {
            AppUtils.setWhiteBackground(viewHolder.itemView);
        }
        setTitleColor(viewHolder, R.id.title, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        setTitleColor(viewHolder, R.id.file_count, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
    }

    protected void applyFileTheme(ViewHolder viewHolder) {
        // File rows get a gray background only when they have none, which sets them apart from the
        // white category rows.
        if (viewHolder.itemView.getBackground() == null) {
            AppUtils.setGrayBackground(viewHolder.itemView);
        }
        setTitleColor(viewHolder, R.id.file_name, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        setTitleColor(viewHolder, R.id.file_size, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
    }

}
