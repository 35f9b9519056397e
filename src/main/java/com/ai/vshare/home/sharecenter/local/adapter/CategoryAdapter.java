/*
 * Binds document categories as expandable rows in a list. rebuildFlatList flattens each category
 * and its children into flatItems and gathers the categories that have children into folders.
 * Tapping a row finds the category by nameKey in whichever list matches the current folderMode,
 * then calls switchMode with the opposite mode and that index. The check area appears only when
 * the controller reports an item count of 1; toggling it checks or unchecks the category together
 * with its children.
 */
package com.ai.vshare.home.sharecenter.local.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.skin.SkinResources;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.DocCategoryBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ViewHolder;

public final class CategoryAdapter extends CategoryFileAdapter<DocCategoryBean> {

  @Override
  protected final void setIcon(ImageView iconView, DocCategoryBean item) {
    FileIconLoader.show(iconView, item, null, false);
  }

  public CategoryAdapter(Context context, LoadListener loadController, ListView listView) {
    super(context, loadController, listView);
    // With folderMode false, the first rows draw the arrow rotated 90 degrees, and a tap searches
    // folders.
    folderMode = false;
  }

  @Override
  protected final ViewHolder buildCategoryView(int pos, View convertView, ViewGroup parent) {
    final ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout.swof_file_list_category_item);
    final DocCategoryBean category = (DocCategoryBean) getItemAt(pos);
    // Runs before isChecked is read for the checkbox below, so the row shows whatever state this
    // call leaves on the category.
    category.updateChildrenChecked();

    viewHolder.setText(R.id.title, category.nameKey);

    Resources resources = AppContext.appContext.getResources();
    String countString = resources.getString(R.string.items);
    // Shows the category's sequence followed by the items string; for example, a sequence of 12
    // gives "12 " followed by that string.
    viewHolder.setText(R.id.file_count, category.sequence + " " + countString);
    final ImageView fileImageView = (ImageView) viewHolder.findView(R.id.file_item_img);
    fileImageView.setImageDrawable(SkinResources.SkinHolder.getInstance()
        .getDrawable2(R.drawable.skin_default_swof_ic_folder));
    final SelectView checkBox = (SelectView) viewHolder.findView(R.id.file_item_check);
    checkBox.setSelectState(category.isChecked);
    final View arrowView = viewHolder.findView(R.id.arrow_view);
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fileImageView.getLayoutParams();
    // With an item count of 1, the icon gets a 50dp left margin and the check area takes clicks;
    // otherwise the margin is 15dp and the area is hidden. Both branches clear any long-click
    // listener left on a recycled row.
    if (controller.getItemCount() == 1) {
      layoutParams.leftMargin = CommonUtils.dpToPx(50.0F);
      viewHolder.findView(R.id.file_item_check_layout).setVisibility(View.VISIBLE);
      viewHolder.findView(R.id.file_item_check_layout).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          category.isChecked = !category.isChecked;
          category.selectChildren();
          onSelectChanged(checkBox, category.isChecked, category);
          // Redraws the whole list rather than this row alone, so rows for the category's children
          // also show the state selectChildren set.
          notifyDataSetChanged();
        }
      });
      viewHolder.itemView.setOnLongClickListener(null);
    } else {
      layoutParams.leftMargin = CommonUtils.dpToPx(15.0F);
      viewHolder.findView(R.id.file_item_check_layout).setVisibility(View.GONE);
      viewHolder.itemView.setOnLongClickListener(null);
    }

    if (folderMode) {
      arrowView.setRotation(0);
    } else {
      arrowView.setRotation(90);
    }

    // The click handler reads the bound category back from this tag.
    viewHolder.itemView.setTag(R.id.data, category);
    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {

        Object data = view.getTag(R.id.data);
        if (data != null) {
          DocCategoryBean clickItem = (DocCategoryBean) data;
          // The index defaults to 0, so a nameKey not found in the searched list switches mode at
          // index 0; only the first matching nameKey counts.
          int pos;
          if (folderMode) {
            pos = 0;
            for (int i = 0; i < flatItems.size(); i++) {
              TransportBean transportBean = flatItems.get(i);
              if (transportBean.nameKey.equals(clickItem.nameKey)) {
                pos = i;
                break;
              }
            }
          } else {
            pos = 0;
            for (int i = 0; i < folders.size(); i++) {
              DocCategoryBean docCategoryBean = folders.get(i);
              if (docCategoryBean.nameKey.equals(clickItem.nameKey)) {
                pos = i;
                break;
              }
            }
          }

          switchMode(!folderMode, pos);
        }
      }
    });

    applyCategoryTheme(viewHolder);

    return viewHolder;
  }

  @Override
  protected final void rebuildFlatList() {
    // Each category is followed by its children in flatItems, and only categories with a non-null
    // children list go into folders. For example, A with children a1 and a2 plus B with none gives
    // flatItems A, a1, a2, B and folders A.
    folders.clear();
    flatItems.clear();
    for (DocCategoryBean categoryBean : items) {
      flatItems.add(categoryBean);
      if (categoryBean.children != null) {
        folders.add(categoryBean);
        for (TransportBean transportBean : categoryBean.children) {
          flatItems.add(transportBean);
        }
      }
    }
  }
}
