/*
 * Adapts a list of TransportBean rows for a document list, showing icon, name and size, and wiring
 * taps to opening a folder, to item clicks on the presenter, or to toggling selection. Rows fall
 * into one of three modes: paths in FileTreeHelper.getSelectedPaths, the non-checkable mode driven
 * by the fragment, and the default checkable mode. The last two copy each row's checked flag from
 * the TransferManager3 queue by hash code on every bind. Because of that, the bulk methods only
 * change the queue and then redraw.
 */
package com.ai.vshare.home.share.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.home.share.contract.ShareContract.SharePresenter;
import com.ai.vshare.home.share.views.ShareDocFragment;
import com.ai.vshare.home.sharecenter.local.folderopen.FolderOpenActivity;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.FileTreeHelper;
import com.dorrorex.util.ViewHolder;

public final class DocListAdapter extends ShareListAdapter<TransportBean> {

    /**
     * Receives the path when a fileType 4 row, drawn with the folder icon, or a selected-path row
     * is opened.
     */
    FolderClickListener folderListener;
    ShareDocFragment fragment;
    /**
     * Used only to offset getItem by the list's header view count.
     */
    private ListView listView;
    /**
     * False switches getView to the mode driven by fragment.shouldShowBackButton and the host
     * activity's select mode.
     */
    private boolean checkable = true;

    public DocListAdapter(ShareDocFragment f,
                          Context context, FolderClickListener folderListener, SharePresenter checkListener, ListView listView, boolean checkable) {
        super(context, checkListener);
        this.listView = listView;
        this.folderListener = folderListener;
        this.fragment = f;
        this.checkable = checkable;
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int index) {
        if (items == null) {
            return null;
        }

        // The ListView's positions count header views, so those are subtracted first; with one
        // header, index 1 maps to items[0] and index 0 returns null.
        index -= listView.getHeaderViewsCount();
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }

        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = ViewHolder.get(context, convertView, parent,
                R.layout.fragment_doc_list_item);

        final TransportBean item = items.get(position);
        final ImageView iconView = (ImageView) holder
                .findView(R.id.swof_doc_item_icon);
        // fileType 4 rows get the folder icon, with their path kept as the image tag, instead of a
        // loaded file icon.
        if (item.fileType != 4) {
            FileIconLoader.show(iconView, item, null, false);
        } else {
            iconView.setImageResource(R.drawable.ic_folder);
            iconView.setTag(R.id.image_id, item.filePath);
        }

        TextView sizeView = (TextView) holder
                .findView(R.id.swof_doc_item_file_size);
        sizeView.setVisibility(item.isHidden ? View.GONE : View.VISIBLE);
        sizeView.setText(item.fileSizeText);
        holder.setText(R.id.swof_doc_item_file_name, item.nameKey);
        // Stored on the row so bindClickListener and the checkable branch can read back the bean
        // bound at this position.
        holder.itemView.setTag(R.id.view_data, item);

        // Rows whose path is in the shared selected-path set show an arrow instead of the check
        // area: tapping the icon always opens the path, and tapping the row goes through
        // bindClickListener.
        if (FileTreeHelper.getSelectedPaths().contains(item.filePath)) {
            holder.findView(R.id.swof_check_area).setVisibility(View.GONE);
            holder.findView(R.id.swof_doc_item_arrow)
                    .setVisibility(View.VISIBLE);
            holder.findView(R.id.swof_doc_item_icon).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            folderListener.onFolderClick(item.filePath);
                        }
                    });
            bindClickListener(holder, iconView);
        } else if (!checkable) {
            final SelectView checkbox = (SelectView) holder.findView(R.id.swof_doc_item_checkbox);
            // The checked flag is recomputed from the transfer queue on each bind, so a recycled
            // view does not carry over the previous row's state.
            item.isChecked = TransferManager3.getInstance().containsQueued(item.getHashCode());
            holder.findView(R.id.swof_doc_item_arrow).setVisibility(View.GONE);
            checkbox.setSelectState(item.isChecked);
            // The check area is shown only when the fragment reports that a back button should be
            // shown; the same flag below picks the click behaviour.
            boolean showCheck = fragment.shouldShowBackButton();
            holder.findView(R.id.swof_check_area).setVisibility(
                    showCheck ? View.VISIBLE : View.GONE);
            View v = holder.itemView;
            if (fragment.shouldShowBackButton()) {
                // In this state a row tap toggles queue membership directly on TransferManager3
                // without going through the presenter. The long-press listener is cleared so one
                // set by an earlier bind does not remain.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.isChecked = !item.isChecked;
                        if (item.isChecked) {
                            TransferManager3.getInstance().addFileEntry(item);
                        } else {
                            TransferManager3.getInstance().removeFileEntry(item);
                        }
                        checkbox.setSelectState(item.isChecked);
                    }
                });
                v.setOnLongClickListener(null);
            } else {
                // Otherwise a tap forwards files to the presenter and opens folders. A long press
                // puts the host activity in select mode, queues the item and ticks its box; the
                // host activity must be a FolderOpenActivity or the cast throws.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.fileType != 4) {
                            checkListener.onItemClick(item);
                        } else {
                            folderListener
                                    .onFolderClick(item.filePath);
                        }
                    }
                });

                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (item != null) {
                            ((FolderOpenActivity) fragment.getActivity()).selectMode = true;
                            item.isChecked = true;
                            TransferManager3.getInstance().addFileEntry(item);
                            checkbox.setSelectState(item.isChecked);
                            return true;
                        }
                        return false;
                    }
                });
            }

        } else {
            final SelectView checkbox = (SelectView) holder.findView(R.id.swof_doc_item_checkbox);
            // Reads back the bean set on the row above, so tag is this position's item.
            final TransportBean tag = (TransportBean) holder.itemView.getTag(R.id.view_data);
            tag.isChecked = TransferManager3.getInstance().containsQueued(tag.getHashCode());
            checkbox.setSelectState(tag.isChecked);
            holder.findView(R.id.swof_check_area).setVisibility(View.VISIBLE);
            holder.findView(R.id.swof_doc_item_arrow)
                    .setVisibility(View.GONE);
            // The icon and check area each carry the bean as a tag, and their click handlers read
            // the item from that tag.
            holder.findView(R.id.swof_doc_item_icon).setTag(R.id.view_data, tag);
            holder.findView(R.id.swof_doc_item_icon).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TransportBean item = (TransportBean) v
                                    .getTag(R.id.view_data);
                            // Icon tap: files go to onItemClick; a checked folder is unchecked and
                            // reported to the presenter; an unchecked folder is opened.
                            if (item.fileType != 4) {
                                checkListener.onItemClick(item);
                            } else if (item.isChecked) {
                                item.isChecked = !item.isChecked;
                                checkListener.onItemSelected(checkbox,
                                        iconView, item.isChecked, item);
                            } else {
                                folderListener
                                        .onFolderClick(item.filePath);
                            }
                        }
                    });

            holder.findView(R.id.swof_check_area).setTag(R.id.view_data, tag);
            holder.findView(R.id.swof_check_area).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TransportBean item = (TransportBean) v
                                    .getTag(R.id.view_data);
                            // The check area toggles files and folders alike and hands the new
                            // state to the presenter.
                            item.isChecked = !item.isChecked;
                            checkListener.onItemSelected(checkbox,
                                    iconView, item.isChecked, item);
                        }
                    });
            bindClickListener(holder, iconView);
        }

        return holder.itemView;
    }

    /**
     * Row tap handler shared by the selected-path and checkable modes. An unchecked fileType 4 row
     * is opened without changing its state. Anything else, including a checked folder, flips
     * isChecked and reports it with the row's checkbox and icon so the presenter can update them.
     */
    private void bindClickListener(final ViewHolder holder,
                                   final ImageView iconView) {
        final SelectView checkbox = (SelectView) holder.findView(R.id.swof_doc_item_checkbox);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TransportBean item = (TransportBean) v.getTag(R.id.view_data);
                if (item.fileType == 4) {
                    if (!item.isChecked) {
                        folderListener.onFolderClick(item.filePath);
                        return;
                    }
                }
                item.isChecked = !item.isChecked;
                checkListener.onItemSelected(checkbox,
                        iconView, item.isChecked, item);
            }
        });
    }

    /**
     * Unlike the base class, folders are not skipped here, so one unqueued folder makes this
     * false; an empty list is also false.
     */
    public final boolean isAllSelected() {
        if (items.size() == 0) {
            return false;
        }

        for (TransportBean item : items) {
            if (!TransferManager3.getInstance().containsQueued(item.getHashCode())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Queues every item passing false as the flag, where the base class passes true; the redraw
     * then picks up the new checked states from the queue in getView.
     */
    public final void selectAll() {
        TransferManager3.getInstance()
                .addFileEntries(items, false);
        notifyDataSetChanged();
    }

    public final void unselectAll() {
        TransferManager3.getInstance()
                .removeFileEntries(items);
        notifyDataSetChanged();
    }

    public interface FolderClickListener {
        void onFolderClick(String folderPath);
    }
}
