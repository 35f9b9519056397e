/*
 * Shows transfer history as rows grouped under date headers and lets the user open, queue or
 * remove entries. setItems rebuilds the list: it stamps each entry as an entry row (localHash 1)
 * with its date in extraName, and inserts a header bean before the first entry of each new date.
 * getItemViewType then reads localHash to choose between the two layouts. addItems takes the given
 * records out of the list, out of the transfer maps and, for the record loader, out of the
 * database, then strips the old headers and calls setItems again. Check marks mirror the
 * TransferManager3 queue, and selection mode is on while the controller reports an item count of
 * 1.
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
import com.ai.vshare.home.sharecenter.local.loader.RecordTypeLoader;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.SimpleTransportBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.data.DeleteFolderFilesTask;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class HistoryAdapter extends BaseFileAdapter<TransportBean> {
    /**
     * Used only by getItem to offset positions past the list's header views.
     */
    private ListView listView;
    /**
     * Size text shown for entries whose file is missing or disabled.
     */
    private String str_exist;

    public HistoryAdapter(Context context, LoadListener loadListener, ListView listView) {
        super(context, loadListener);
        this.str_exist = "";
        this.listView = listView;
        this.str_exist = this.context.getResources().getString(R.string.swof_file_not_exist);
    }

    /**
     * Drops the bean from both the receive map and the send map of TransferManager3.
     */
    private static void removeFromTransport(TransportBean transportBean) {
        TransferManager3.getInstance().removeFromReceiveMap(transportBean);
        TransferManager3.getInstance().removeFromSendMap(transportBean);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final void addItems(List<TransportBean> list) {
        boolean z;
        for (TransportBean transportBean : list) {
            // Removes the list's matching entry before the transfer maps and database are cleared.
            CommonUtils.removeMatchingItem(this.items, transportBean);
            removeFromTransport(transportBean);
            if (transportBean instanceof ProgressBean) {
                z = true;
            } else {
                z = false;
            }
            if (z) {
                ProgressBean progressBean = (ProgressBean) transportBean;
                // A progress record may wrap another progress record as its source; that one is
                // taken off the transfer maps too.
                if (progressBean.source instanceof ProgressBean) {
                    removeFromTransport(progressBean.source);
                }
            }
            // Database cleanup runs only when the controller is a RecordTypeLoader and the bean is
            // a ProgressBean with a source.
            if ((this.controller instanceof RecordTypeLoader) && z) {
                ProgressBean progressBean2 = (ProgressBean) transportBean;
                if (progressBean2.source != null) {
                    RecordDbManager.getInstance().deleteRecordById(progressBean2.source.hashId);
                    final RecordDbManager instance = RecordDbManager.getInstance();
                    final int hashId = progressBean2.source.hashId;
                    // Deletes the folder's file rows (DeleteFolderFilesTask) later on the manager's own handler, using the hashId
                    // read now rather than when the task runs.
                    instance.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            new DeleteFolderFilesTask(instance, hashId).run();
                        }
                    });
                }
            }
        }
        // Keeps only entry rows (localHash 1) and drops the date headers, so setItems can rebuild
        // the headers from what remains.
        ArrayList<TransportBean> arrayList = new ArrayList<>();
        for (TransportBean transportBean2 : this.items) {
            if ((transportBean2 instanceof SimpleTransportBean) && ((SimpleTransportBean) transportBean2).localHash == 1) {
                arrayList.add(transportBean2);
            }
        }
        setItems(arrayList);
    }

    @Override
    public final Object getItem(int i) {
        // Positions include the ListView's header views. Subtracting them maps a position into
        // items, and anything outside the list gives null. With 1 header, position 0 is null and
        // position 1 is items[0].
        int headerViewsCount = i - this.listView.getHeaderViewsCount();
        if (headerViewsCount < 0 || headerViewsCount >= this.items.size()) {
            return null;
        }
        return this.items.get(headerViewsCount);
    }

    @Override
    public final long getItemId(int i) {
        // The position itself serves as the id.
        return (long) i;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int i) {
        // This uses the raw position, unlike getItem. Every item must be a SimpleTransportBean,
        // and because Android requires types below getViewTypeCount, localHash must be 0 or 1.
        // Positions past the list count as entries.
        if (i < this.items.size()) {
            return ((SimpleTransportBean) this.items.get(i)).localHash;
        }
        return 1;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Any type other than 1 is a date header that shows extraName on a gray background.
        if (getItemViewType(i) != 1) {
            ViewHolder viewHolder = ViewHolder.get(this.context, view, viewGroup, R.layout.swof_history_date_item);
            SimpleTransportBean simpleTransportBean = (SimpleTransportBean) this.items.get(i);
            viewHolder.setText(R.id.swof_history_date_tv, simpleTransportBean.extraName);
            setTitleColor(viewHolder, R.id.swof_history_date_tv, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
            viewHolder.itemView.setBackgroundColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_background_gray));
            return viewHolder.itemView;
        }
        ViewHolder viewHolder2 = ViewHolder.get(this.context, view, viewGroup, R.layout.swof_listview_item_history);
        final SimpleTransportBean simpleTransportBean2 = (SimpleTransportBean) this.items.get(i);
        viewHolder2.setText(R.id.swof_app_name, simpleTransportBean2.nameKey);
        TextView textView = (TextView) viewHolder2.findView(R.id.swof_app_size);
        // Entries with no size, or that are not enabled, show the not-found text instead of their
        // size and are colored red below.
        if (simpleTransportBean2.fileSize <= 0 || !simpleTransportBean2.isEnabled) {
            viewHolder2.setText(R.id.swof_app_size, this.str_exist);
        } else {
            textView.setText(simpleTransportBean2.fileSizeText);
        }
        final ImageView imageView = (ImageView) viewHolder2.findView(R.id.swof_history_item_img);
        View findView = viewHolder2.findView(R.id.swof_history_item_img_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findView.getLayoutParams();
        // fileType 4 gets the folder drawable. Other types clear the image first, so a recycled
        // view's previous picture is not left in place before FileIconLoader runs.
        if (simpleTransportBean2.fileType == 4) {
            imageView.setImageDrawable(SkinResources.SkinHolder.getInstance().getDrawable2(R.drawable.skin_default_swof_ic_folder));
        } else {
            imageView.setImageDrawable(null);
            FileIconLoader.show(imageView, simpleTransportBean2, null, false);
        }
        final SelectView selectView = (SelectView) viewHolder2.findView(R.id.swof_history_item_check);
        selectView.setSelectState(simpleTransportBean2.isChecked);
        // Selection mode: the checkbox is shown, the icon moves to 52dp, and tapping toggles the
        // mark and redraws the whole list.
        if (this.controller.getItemCount() == 1) {
            selectView.setVisibility(0);
            layoutParams.leftMargin = CommonUtils.dpToPx(52.0f);
            viewHolder2.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Only entry rows (localHash 1) toggle.
                    if (simpleTransportBean2 != null && simpleTransportBean2.localHash == 1 && view != null) {
                        simpleTransportBean2.isChecked = !simpleTransportBean2.isChecked;
                        view.findViewById(R.id.swof_history_item_img);
                        HistoryAdapter.this.controller.onItemSelected(selectView, simpleTransportBean2.isChecked, simpleTransportBean2);
                        HistoryAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            viewHolder2.itemView.setOnLongClickListener(null);
        } else {
            layoutParams.leftMargin = CommonUtils.dpToPx(16.0f);
            selectView.setVisibility(8);
            viewHolder2.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (simpleTransportBean2.isEnabled) {
                        HistoryAdapter.this.controller.onItemClicked(simpleTransportBean2);
                    }
                }
            });
            // A long press queues the entry. Child files are loaded and the entry added to the
            // transfer on a worker thread, while the loading state is set at once on the calling
            // thread.
            viewHolder2.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    ThreadPools.postToWork(new Runnable() {
                        @Override
                        public final void run() {
                            CommonUtils.loadChildFiles(simpleTransportBean2);
                            TransferManager3.getInstance().addFileEntry(simpleTransportBean2);
                        }
                    });
                    HistoryAdapter.this.controller.setLoadingState(true);
                    return true;
                }
            });
        }
        // Applies the margin chosen above to the icon container.
        findView.setLayoutParams(layoutParams);
        findView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The icon opens non-folder entries when they are enabled; folders (fileType 4)
                // ignore the tap.
                if (simpleTransportBean2.fileType != 4) {
                    if (simpleTransportBean2.isEnabled) {
                        HistoryAdapter.this.controller.onItemClicked(simpleTransportBean2);
                    }
                }
            }
        });
        // Views without a background get a click-feedback drawable; recycled views keep theirs.
        if (viewHolder2.itemView.getBackground() == null) {
            viewHolder2.itemView.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
        }
        if (simpleTransportBean2.fileSize <= 0 || !simpleTransportBean2.isEnabled) {
            setTitleColor(viewHolder2, R.id.swof_app_name, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
            setTitleColor(viewHolder2, R.id.swof_app_size, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_red));
        } else {
            setTitleColor(viewHolder2, R.id.swof_app_name, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
            setTitleColor(viewHolder2, R.id.swof_app_size, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
        }
        return viewHolder2.itemView;
    }

    @Override
    public final void setItems(List<TransportBean> list) {
        ArrayList<TransportBean> arrayList = new ArrayList<>();
        // Dates that already have a header. A date that reappears after another date gets no
        // second header, so the input must arrive grouped by date for each entry to sit under its
        // own header.
        TreeSet<String> treeSet = new TreeSet<>();
        for (TransportBean simpleTransportBean : list) {
            SimpleTransportBean simpleTransportBean2 = (SimpleTransportBean) simpleTransportBean;
            // A record time (timestamp) of 0 means it is unset, and the transfer's startTime is used
            // to pick the date instead.
            String formatDate = CommonUtils.formatDate(simpleTransportBean2.timestamp != 0 ? simpleTransportBean2.timestamp : simpleTransportBean2.startTime);
            // Marks this as an entry row (view type 1) and stores its date, which the header check
            // uses.
            simpleTransportBean2.localHash = 1;
            simpleTransportBean2.extraName = formatDate;
            // A date header row precedes the first entry of each date
            if (!treeSet.contains(formatDate)) {
                arrayList.add(new SimpleTransportBean(formatDate));
                treeSet.add(formatDate);
            }
            // The mark mirrors queue membership at the time of the rebuild.
            simpleTransportBean2.isChecked = TransferManager3.getInstance().containsQueued(simpleTransportBean2.getHashCode());
            arrayList.add(simpleTransportBean2);
        }
        this.items = arrayList;
        // The controller is told loading finished before the list redraws.
        this.controller.onLoadFinished();
        notifyDataSetChanged();
    }

    @Override
    public final void selectAll() {
        // The list is built now on the calling thread, and the worker only reads it. Every item
        // with a filePath is queued, and isAllSelected then counts those as selected.
        final List<TransportBean> selectedItems = getSelectedItems();
        ThreadPools.postToWork(new Runnable() {
            @Override
            public final void run() {
                for (TransportBean transportBean : selectedItems) {
                    if (transportBean instanceof SimpleTransportBean) {
                        CommonUtils.loadChildFiles((SimpleTransportBean) transportBean);
                    }
                }
                TransferManager3.getInstance().addFileEntries(selectedItems, false);
            }
        });
    }

    @Override
    public final void deleteSelected() {
        List<TransportBean> selectedItems = getSelectedItems();
        // Removes every item with a filePath from TransferManager3's file entries. The history
        // list itself keeps its rows and is only redrawn.
        TransferManager3.getInstance().removeFileEntries(selectedItems);
        notifyDataSetChanged();
    }

    /**
     * Returns every item with a filePath, checked or not; rows without one are left out.
     */
    private List<TransportBean> getSelectedItems() {
        List<TransportBean> arrayList = new ArrayList<>();
        for (TransportBean transportBean : this.items) {
            if (transportBean.filePath != null) {
                arrayList.add(transportBean);
            }
        }
        return arrayList;
    }

    @Override
    public final boolean isAllSelected() {
        // An empty list is never all-selected. Items without a filePath are skipped, and every
        // other item must be queued for the result to be true.
        if (this.items.size() == 0) {
            return false;
        }
        for (TransportBean transportBean : this.items) {
            if (transportBean.filePath != null && !TransferManager3.getInstance().containsQueued(transportBean.getHashCode())) {
                return false;
            }
        }
        return true;
    }
}
