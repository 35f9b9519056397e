/*
 * Renders audio rows for a ListView that may carry header views; each stored TransportBean is cast
 * to DocGroupBean to read its owner name, size and duration. As in the app list, each bind reads
 * the checked state again from TransferManager3's queue. When controller.getItemCount() is 1, rows
 * enter selection mode: the checkbox is visible, the favourite button is hidden and a row tap
 * toggles the selection. Any other count shows the favourite button and opens the item on a tap.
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
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FileIconLoader;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.DocGroupBean;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.ViewHolder;

public class AudioListAdapter extends BaseFileAdapter<TransportBean> {
    /**
     * This field is kept so that item ids can be offset by the ListView's number of header views.
     */
    private ListView listView;

    public AudioListAdapter(Context context, LoadListener controller, ListView listView) {
        super(context, controller);
        this.listView = listView;
    }

    @Override
    public long getItemId(int position) {
        // With two header views, position 5 gives id 3; any position below the header count gives
        // a negative id.
        return position - listView.getHeaderViewsCount();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range indexes return null.
        int index = position;
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout
                .swof_listview_item_audio);
        // The cast requires every item in this adapter to be a DocGroupBean; any other
        // TransportBean subtype throws ClassCastException here.
        final DocGroupBean item = (DocGroupBean) items.get(position);
        viewHolder.setText(R.id.swof_audio_name, item.ownerName);
        final ImageView imageView = (ImageView) viewHolder.findView(R.id.swof_audio_img);
        FileIconLoader.show(imageView, item, null, false);
        String sizeString = item.fileSizeText;
        // modifyTime is passed to formatDuration only when it is positive. Then the line reads
        // duration, a middle dot, then size; a zero or negative value leaves only the size text.
        if (item.modifyTime > 0) {
            sizeString = FileUtils.formatDuration(item.modifyTime) + " · "
                    + item.fileSizeText;
        }
        viewHolder.setText(R.id.swof_audio_time_and_size, sizeString);

        final SelectView check = (SelectView) viewHolder.findView(R.id.swof_audio_check);
        // The flag is taken from the transfer queue on each bind, so a selection made elsewhere is
        // shown on reused rows.
        item.isChecked = TransferManager3.getInstance().containsQueued(item.getHashCode());
        check.setSelectState(item.isChecked);


        final ImageView addFavourBtn = (ImageView) viewHolder.findView(R.id.iv_add_favour_btn);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // A count of exactly 1 switches to selection mode. The favourite button is hidden and the
        // wider margin leaves room for the checkbox.
        if (controller.getItemCount() == 1) {
            addFavourBtn.setVisibility(View.GONE);
            params.leftMargin = CommonUtils.dpToPx(50);
            check.setVisibility(View.VISIBLE);
            // click on item toggles the check
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null) {
                        return;
                    }
                    if (v == null) {
                        return;
                    }
                    item.isChecked = !item.isChecked;
                    // The SelectView is looked up inside the clicked row v, and that view is
                    // passed on to onSelectChanged.
                    SelectView selectView = (SelectView) v.findViewById(R.id.swof_audio_check);
                    v.findViewById(R.id.swof_audio_img);
                    onSelectChanged(selectView, item.isChecked, item);
                }
            });

            // Clearing the listener removes a long-click handler left on a reused row by the other
            // branch.
            viewHolder.itemView.setOnLongClickListener(null);
        } else {
            addFavourBtn.setVisibility(View.VISIBLE);
            params.leftMargin = CommonUtils.dpToPx(15);
            check.setVisibility(View.GONE);

            // click on item
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onItemClicked(item);
                }
            });

            // Returning true consumes the long press, so nothing further happens for it.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
        // The icon's own listener takes the tap before the row does, so tapping the icon opens the
        // item in both modes.
        View img = viewHolder.findView(R.id.swof_audio_img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onItemClicked(item);
            }
        });

        addFavourBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        View itemView = viewHolder.itemView;
        // A background is set only when the view has none, so a reused row keeps the one it
        // already has.
        if (itemView.getBackground() == null) {
            itemView.setBackgroundDrawable(AppUtils.createItemClickDrawableCopy());
        }
        setTitleColor(viewHolder, R.id.swof_audio_name, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray));
        setTitleColor(viewHolder, R.id.swof_audio_time_and_size, SkinResources.SkinHolder.getInstance().getColor2(R.color.skin_default_gray25));

        return itemView;
    }

}
