/*
 * Shows a flat list of TransportBean entries, caching each row's child views in a ViewHolder kept
 * as the row's tag. getItem maps list positions past the ListView's header rows onto items, while
 * getView binds icon, name, size, checkbox and arrow from the entry's flags. Click handling
 * depends on controller.getItemCount(): with a count of 1, a row tap toggles the entry's checked
 * state and reports it through controller.onItemSelected; otherwise taps on entries other than
 * type 4 go to controller.onItemClicked.
 */
package com.ai.vshare.home.sharecenter.local.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.ColorFilterView;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;

public final class DocAdapter extends BaseFileAdapter<TransportBean> {

  /**
   * Used only to read the header row count when getItem maps positions.
   */
  private ListView listView;
  private Listener listener;

  public DocAdapter(Context context, LoadListener loadController, ListView listView) {
    super(context, loadController);
    this.listView = listView;
    this.listener = null;
  }

  @Override
  public final int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public final Object getItem(int position) {
    if (items == null) {
      return null;
    }
    // Positions include the ListView header rows, so with one header, position 3 maps to items
    // index 2 and position 0 yields null.
    position -= listView.getHeaderViewsCount();
    if (position < 0 || position >= items.size()) {
      return null;
    }
    return items.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    // Inflates the row and looks up its child views only for a new row; a recycled row brings its
    // ViewHolder back through its tag.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.swof_listview_item_doc, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.container = convertView.findViewById(R.id.swof_doc_icon_container);
      viewHolder.icon = (ImageView) convertView.findViewById(R.id.swof_doc_item_icon);
      viewHolder.fileName = (TextView) convertView.findViewById(R.id.swof_doc_item_file_name);
      viewHolder.fileSize = (TextView) convertView.findViewById(R.id.swof_doc_item_file_size);
      viewHolder.arrow = (ColorFilterView) convertView.findViewById(R.id.swof_doc_item_arrow);
      viewHolder.checkBox = (SelectView) convertView.findViewById(R.id.swof_doc_item_checkbox);
      viewHolder.checkArea = (FrameLayout) convertView.findViewById(R.id.swof_check_area);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    if (items != null && items.size() >= position) {
      final TransportBean transportBean = items.get(position);
      ImageView iconView = viewHolder.icon;
      FileIconLoader.show(iconView, transportBean, null, false);
      TextView text = viewHolder.fileSize;
      // isVisible flips three views together: when it is true, the size and checkbox are hidden
      // and the arrow is shown, and when it is false, the reverse.
      text.setVisibility(transportBean.isVisible ? View.GONE : View.VISIBLE);
      text.setText(transportBean.fileSizeText);
      // A disabled entry shows the not-exist message in place of its size text.
      if (transportBean.isEnabled) {
        viewHolder.fileName.setTextColor(context.getResources().getColor(R.color.swof_color_666666));
        viewHolder.fileSize.setTextColor(context.getResources().getColor(R.color.gray_999));
      } else {
        viewHolder.fileName.setTextColor(context.getResources().getColor(R.color.swof_color_666666));
        viewHolder.fileSize.setTextColor(context.getResources().getColor(R.color.swof_color_F4413F));
        viewHolder.fileSize.setText(AppContext.appContext.getResources().getString(R.string.swof_file_not_exist));

      }
      viewHolder.fileName.setText(transportBean.ownerName);
      viewHolder.checkBox.setSelectState(transportBean.isChecked);
      viewHolder.checkBox.setVisibility(transportBean.isVisible ? View.GONE : View.VISIBLE);
      viewHolder.arrow.setVisibility(transportBean.isVisible ? View.VISIBLE : View.GONE);
      final ViewHolder viewHolder2 = viewHolder;
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.container.getLayoutParams();
      // With an item count of 1, the icon container gets a 50dp margin and the check area appears.
      // Otherwise the margin is 15dp, the area is hidden, and a long press is consumed by
      // returning true so it triggers nothing else.
      if (controller.getItemCount() == 1) {
        layoutParams.leftMargin = CommonUtils.dpToPx(50.0F);
        viewHolder.checkArea.setVisibility(View.VISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            final TransportBean transportBean2 = transportBean;
            // Flips the flag before reporting, so onItemSelected receives the new state.
            transportBean2.isChecked = !transportBean2.isChecked;
            controller.onItemSelected(viewHolder2.checkBox, transportBean.isChecked, transportBean);
          }
        });
        convertView.setOnLongClickListener(null);
      } else {
        layoutParams.leftMargin = CommonUtils.dpToPx(15.0F);
        viewHolder.checkArea.setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            if (transportBean.fileType == 4) {
              if (listener != null) {
                Listener listener = DocAdapter.this.listener;
              }
            } else {
              controller.onItemClicked(transportBean);
            }
          }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public final boolean onLongClick(View view) {
            return true;
          }
        });
      }

      // The icon container gets its own click handler in both modes, so tapping it passes entries
      // other than type 4 to controller.onItemClicked even when a row tap toggles selection.
      viewHolder.container.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          if (transportBean.fileType == 4) {
            if (listener != null) {
              Listener listener = DocAdapter.this.listener;
            }
          } else {
            controller.onItemClicked(transportBean);
          }
        }
      });

      // Sets the item-click background only once per row view; recycled rows keep the drawable
      // they already have.
      if (convertView.getBackground() == null) {
        convertView.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
      }

      // These skin colors are applied after the colors set above, so they are what the row shows:
      // gray for the name, and gray25 or red for the size depending on isEnabled.
      viewHolder.fileName.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
      TextView textView = viewHolder.fileSize;
      if (transportBean.isEnabled) {
        textView.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));
      } else {
        textView.setTextColor(SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_red));
      }
    }
    return convertView;
  }

  public interface Listener {
  }

  /**
   * Holds a row's looked-up child views; the private constructor leaves creation to DocAdapter.
   */
  final static class ViewHolder {
    public TextView fileName;
    public TextView fileSize;
    public ImageView icon;
    public SelectView checkBox;
    public View container;
    public ColorFilterView arrow;
    public FrameLayout checkArea;

    private ViewHolder() {
    }
  }

}
