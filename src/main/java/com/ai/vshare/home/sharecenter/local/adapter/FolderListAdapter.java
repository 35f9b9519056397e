/*
 * Specializes the folder and flat adapter for ArchiveCategoryBean and starts in flat mode, so
 * folders are shown expanded with their children. Its category row matches the inherited one
 * except that it casts the bean to ArchiveCategoryBean and sets the folder drawable directly. File
 * rows, mode switching and selection come from CategoryFileAdapter. rebuildFlatList fills folders
 * and flatItems the same way, with an explicit cast.
 */
package com.ai.vshare.home.sharecenter.local.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.ArchiveCategoryBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ViewHolder;

import java.util.Iterator;

public final class FolderListAdapter extends CategoryFileAdapter<ArchiveCategoryBean> {

    @Override
    protected final void setIcon(ImageView view, ArchiveCategoryBean item) {
        FileIconLoader.show(view, item, null, false);
    }

    public FolderListAdapter(Context context, LoadListener controller, ListView listView) {
        super(context, controller, listView);
        // The list starts in flat mode, replacing the base default of folder mode.
        folderMode = false;
    }

    @Override
    protected final ViewHolder buildCategoryView(int position, View convertView, ViewGroup
            parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout
                .swof_file_list_category_item);
        // getItemAt returns a TransportBean, and the cast throws ClassCastException if the bean at
        // this position is another subtype.
        final ArchiveCategoryBean item = (ArchiveCategoryBean) getItemAt(position);

        // This runs before item.isChecked is read, so the check view shows the updated state.
        item.updateChildrenChecked();

        viewHolder.setText(R.id.title, item.nameKey);
        String strExt = AppContext.appContext.getResources().getString(R.string.items);
        viewHolder.setText(R.id.file_count, item.sequence + " " + strExt);

        final ImageView fileIcon = (ImageView) viewHolder.findView(R.id.file_item_img);
        // The skin's folder drawable is set here directly rather than through setIcon.
        fileIcon.setImageDrawable(SkinResources.SkinHolder.getInstance().getDrawable2(R.drawable.skin_default_swof_ic_folder));

        final SelectView check = (SelectView) viewHolder.findView(R.id.file_item_check);
        check.setSelectState(item.isChecked);
        final View arrowView = viewHolder.findView(R.id.arrow_view);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                fileIcon.getLayoutParams();
        // With a count of exactly 1, only the check area toggles the folder; the row tap below
        // still switches the mode.
        if (controller.getItemCount() == 1) {
            params.leftMargin = CommonUtils.dpToPx(50);

            // click on check
            viewHolder.findView(R.id.file_item_check_layout).setVisibility(View.VISIBLE);
            viewHolder.findView(R.id.file_item_check_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The folder is toggled, selectChildren applies the change to its children,
                    // and the change is reported. The whole list is then refreshed so child rows
                    // show their new state.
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
                    ArchiveCategoryBean target = (ArchiveCategoryBean) object;
                    // From folder mode the index is the bean's position in flatItems; from flat
                    // mode, its position in folders. The first nameKey match wins and no match
                    // gives 0. For example, tapping folder B in flat mode with folders A, B gives
                    // 1.
                    if (FolderListAdapter.this.folderMode) {
                        for (index = 0; index < flatItems.size(); ++index) {
                            if (FolderListAdapter.this.flatItems.get(index).nameKey.equals(target.nameKey)) {
                                break;
                            }
                        }
                        if (index >= flatItems.size()) {
                            index = 0;
                        }
                    } else {
                        for (index = 0; index < folders.size(); ++index) {
                            if (FolderListAdapter.this.folders.get(index).nameKey.equals(target.nameKey)) {
                                break;
                            }
                        }

                        if (index >= folders.size()) {
                            index = 0;
                        }
                    }

                    // Flips to the other mode and scrolls to the found index.
                    switchMode(!folderMode, index);
                }

            }
        });

        applyCategoryTheme(viewHolder);

        return viewHolder;
    }

    @Override
    protected final void rebuildFlatList() {
        folders.clear();
        flatItems.clear();
        // A raw Iterator is used with an explicit cast, so a bean in items that is not an
        // ArchiveCategoryBean throws ClassCastException.
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            ArchiveCategoryBean item = (ArchiveCategoryBean) iterator.next();
            flatItems.add(item);
            // Any non-null children list, even an empty one, makes the bean a folder; its children
            // follow it directly in flatItems.
            if (item.children != null) {
                folders.add(item);

                for (TransportBean child : item.children) {
                    flatItems.add(child);
                }
            }
        }
    }
}
