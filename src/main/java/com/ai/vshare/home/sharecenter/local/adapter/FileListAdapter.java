/*
 * Lists TransportBean entries and ties their checked state to the TransferManager3 queue: each
 * bind reads isChecked from containsQueued on the entry's hash, and selectAll, deleteSelected and
 * isAllSelected work against that queue. getView picks one of three row setups, depending on
 * whether the entry's path is in FileTreeHelper's selected paths and on the checkable flag. Type 4
 * entries, drawn with the folder icon, are opened by passing their filePath to the ItemListener.
 */
package com.ai.vshare.home.sharecenter.local.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.data.RecordDbManager;
import com.dorrorex.data.DeleteFolderFileTask;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileTreeHelper;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseFileAdapter<TransportBean> {

  private ListView listView;
  public ItemListener listener;
  /**
   * Picks the row setup in getView: true shows the check area on every row, while false hands
   * click handling to bindSelection.
   */
  private boolean checkable = true;
  protected boolean mediaScan;

  public FileListAdapter(Context context, ItemListener listener, LoadListener loadController,
      ListView listView, boolean checkable, boolean mediaScan) {
    super(context, loadController);
    this.listView = listView;
    this.listener = listener;
    this.checkable = checkable;
    this.mediaScan = mediaScan;
  }

  // Drops each given item from the current list, then republishes a copy of it.
  @Override
  public final void addItems(List<TransportBean> collection) {
    for (TransportBean transportBean : collection) {
      // Only ProgressBean entries that have a source, and only when mediaScan is set, post a
      // DeleteFolderFileTask keyed by the source's hashId to RecordDbManager's handler, so that
      // task runs on the handler rather than in this call.
      if ((transportBean instanceof ProgressBean) && mediaScan) {
        ProgressBean progressBean = (ProgressBean) transportBean;
        if (progressBean.source != null) {
          RecordDbManager instance = RecordDbManager.getInstance();
          instance.handler.post(new DeleteFolderFileTask(instance, progressBean.source.hashId));
        }
      }
      CommonUtils.removeMatchingItem(items, transportBean);
    }
    // setItems receives a new list instance holding the remaining items, not the list that was
    // just edited.
    ArrayList<TransportBean> arrayList = new ArrayList<>();
    arrayList.addAll(items);
    setItems(arrayList);
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  /**
   * Returns the index of the first item whose filePath equals the argument. A null argument, a
   * null list or no match all return 0, which looks the same as a match at index 0.
   */
  public final int indexOfId(String str) {
    if (str == null) {
      return 0;
    }
    if (items != null) {
      for (int i = 0; i < items.size(); i++) {
        if (str.equals(items.get(i).filePath)) {
          return i;
        }
      }
    }
    return 0;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public Object getItem(int position) {
    if (items == null) {
      return null;
    }
    // Subtracts the ListView header rows, so with two headers, position 2 returns items index 0
    // and positions 0 and 1 return null.
    position -= listView.getHeaderViewsCount();
    if (position < 0 || position >= items.size()) {
      return null;
    }
    return items.get(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.swof_fragment_doc_list_item);

    final TransportBean transportBean = items.get(position);
    final ImageView iconView = (ImageView) holder.findView(R.id.swof_doc_item_icon);
    // Type 4 entries get the skin folder icon and carry their filePath in the image_id tag; other
    // entries go through FileIconLoader.
    if (transportBean.fileType == 4) {
      iconView.setImageDrawable(SkinResources.SkinHolder.getInstance().
          getDrawable2(R.drawable.skin_default_swof_ic_folder));
      iconView.setTag(R.id.image_id, transportBean.filePath);
    } else {
      FileIconLoader.show(iconView, transportBean, null, false);
    }


    TextView text = (TextView) holder.findView(R.id.swof_doc_item_file_size);
    text.setVisibility(transportBean.isVisible ? View.GONE : View.VISIBLE);
    // Formats the size once and stores it on the bean, so later binds reuse fileSizeText.
    if (TextUtils.isEmpty(transportBean.fileSizeText)) {
      transportBean.fileSizeText = FileUtils.formatSize(transportBean.fileSize);
    }
    text.setText(transportBean.fileSizeText);
    holder.setText(R.id.swof_doc_item_file_name, transportBean.ownerName);
    // An entry whose path is among FileTreeHelper's selected paths loses the check area, shows the
    // arrow, and opens through the listener on a row tap.
    if (FileTreeHelper.getSelectedPaths().contains(transportBean.filePath)) {
      holder.findView(R.id.swof_check_area).setVisibility(View.GONE);
      holder.findView(R.id.swof_doc_item_arrow).setVisibility(View.VISIBLE);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          FileListAdapter.this.listener.onItemClick(transportBean.filePath);
        }
      });
    } else if (!checkable) {
      final SelectView checkBoxView = (SelectView) holder.findView(R.id.swof_doc_item_checkbox);
      // isChecked is recomputed from the transfer queue on every bind, so after each redraw the
      // queue, not the bean, decides what the checkbox shows.
      transportBean.isChecked = TransferManager3.getInstance().containsQueued(transportBean
          .getHashCode());
      checkBoxView.setSelectState(transportBean.isChecked);
      final FrameLayout checkAreaView = (FrameLayout) holder.findView(R.id.swof_check_area);
      View arrow = holder.findView(R.id.swof_doc_item_arrow);
      if (transportBean.fileType == 4) {
        arrow.setVisibility(View.VISIBLE);
      } else {
        arrow.setVisibility(View.GONE);
      }
      // The check area is shown only when the item count is 1, the same count for which
      // bindSelection makes a row tap toggle selection.
      checkAreaView.setVisibility(controller.getItemCount() == 1 ? View.VISIBLE : View.GONE);
      bindSelection(holder, holder.itemView, controller.getItemCount(), transportBean, checkBoxView, checkAreaView);

    } else {
      final SelectView checkBoxView =  (SelectView) holder.findView(R.id.swof_doc_item_checkbox);
      transportBean.isChecked = TransferManager3.getInstance().containsQueued(transportBean.getHashCode());
      checkBoxView.setSelectState(transportBean.isChecked);
      holder.findView(R.id.swof_check_area).setVisibility(View.VISIBLE);
      holder.findView(R.id.swof_doc_item_arrow).setVisibility(View.GONE);
      // On an icon tap, entries other than type 4 go to controller.onItemClicked, a checked type 4
      // entry is unchecked and reported, and an unchecked one opens through the listener.
      holder.findView(R.id.swof_doc_item_icon).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          if (transportBean.fileType != 4) {
            controller.onItemClicked(transportBean);
          } else if (transportBean.isChecked) {
            TransportBean transportBean2 = transportBean;
            transportBean2.isChecked = !transportBean2.isChecked;
            controller.onItemSelected(checkBoxView, transportBean.isChecked, transportBean);
          } else {
            listener.onItemClick(transportBean.filePath);
          }
        }
      });
      holder.findView(R.id.swof_check_area).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          final TransportBean transportBean2 = transportBean;
          transportBean2.isChecked = !transportBean2.isChecked;
          controller.onItemSelected(checkBoxView, transportBean.isChecked, transportBean);
        }
      });

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          // On a row tap, an unchecked type 4 entry opens through the listener and a checked one
          // is unchecked; any other entry flips isChecked and reports the new value.
          if (transportBean.fileType == 4) {
            if (!transportBean.isChecked) {
              listener.onItemClick(transportBean.filePath);
              return;
            }
            TransportBean transportBean2 = transportBean;
            transportBean2.isChecked = !transportBean2.isChecked;
            controller.onItemSelected(checkBoxView, transportBean.isChecked, transportBean);
            return;
          }

          TransportBean transportBean22 = transportBean;
          transportBean22.isChecked = !transportBean22.isChecked;
          controller.onItemSelected(checkBoxView, transportBean.isChecked, transportBean);
        }
      });
    }

    // Creates the ripple background only for a row view that has none yet.
    if (holder.itemView.getBackground() == null) {
      holder.itemView.setBackgroundDrawable(CommonUtils.createRippleBackground());
    }

    setTitleColor(holder, R.id.swof_doc_item_file_name, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
    setTitleColor(holder, R.id.swof_doc_item_file_size, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
    return holder.itemView;
  }

  /**
   * Sets the icon margin and row listeners from count. A count of 1 gives a 50dp margin and a tap
   * that toggles selection. A count of 0 gives 15dp, a long press consumed by returning true, and
   * a tap that opens type 4 entries through the listener and passes others to
   * controller.onItemClicked. Any other count leaves the margin and listeners as they were.
   */
  protected void bindSelection(final ViewHolder viewHolder, final View view, int count, final TransportBean transportBean,
      final SelectView checkBox, View view2) {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.findView(
        R.id.swof_doc_item_icon_layout)
        .getLayoutParams();
    if (count == 1) {
      layoutParams.leftMargin = CommonUtils.dpToPx(50.0F);
      view.setOnLongClickListener(null);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          TransportBean transportBean2 = transportBean;
          transportBean2.isChecked = !transportBean2.isChecked;
          controller.onItemSelected(checkBox, transportBean.isChecked, transportBean);
        }
      });
    } else if (count == 0) {
      layoutParams.leftMargin = CommonUtils.dpToPx(15.0F);
      view.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(View view) {
          return true;
        }
      });

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          if (transportBean.fileType != 4) {
            controller.onItemClicked(transportBean);
          } else {
            listener.onItemClick(transportBean.filePath);
          }

        }
      });
    }
  }

  @Override
  public final boolean isAllSelected() {
    // An empty list counts as not all selected; otherwise every item's hash must be queued, so
    // three items with two queued return false.
    if (items.size() == 0) {
      return false;
    }

    for (TransportBean transportBean : items) {
      if (!TransferManager3.getInstance().containsQueued(transportBean.getHashCode())) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final void selectAll() {
    // Queues every item in the list, then redraws so each row rereads its state from the queue.
    TransferManager3.getInstance().addFileEntries(items, false);
    notifyDataSetChanged();
  }

  @Override
  public final void deleteSelected() {
    // Passes every item in this list to removeFileEntries, then redraws so the checkboxes reread
    // the queue.
    TransferManager3.getInstance().removeFileEntries(items);
    notifyDataSetChanged();
  }

  /**
   * Receives the filePath of the entry to open.
   */
  public interface ItemListener {
    void onItemClick(String str);
  }
}
