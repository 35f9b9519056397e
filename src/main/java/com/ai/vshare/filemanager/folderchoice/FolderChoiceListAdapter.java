/*
 * Replaces how a file row gets its icon indent and click handlers in the folder picker. viewType 1
 * indents the icon by 50dp and makes row taps toggle the checked state. viewType 0 indents by 15dp
 * and makes row taps open the item. In both, a folder row navigates through the listener with its
 * path instead. The icon area gets the open-or-navigate handler for every viewType.
 */
package com.ai.vshare.filemanager.folderchoice;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ai.vshare.home.sharecenter.local.adapter.FileListAdapter;
import com.ai.vshare.home.sharecenter.local.loader.LoadListener;
import com.ai.vshare.widget.SelectView;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ViewHolder;

public final class FolderChoiceListAdapter extends FileListAdapter {
    public FolderChoiceListAdapter(final Context ctx, final ItemListener itemListener,
                                   final LoadListener controller, final ListView listView,
                                   final boolean showCheckView, final boolean isFileId) {
        super(ctx, itemListener, controller, listView, showCheckView, isFileId);
    }

    @Override
    public final void bindSelection(ViewHolder holder, final View convertView, int viewType,
                                    final TransportBean bean, final SelectView selectView, View view) {
        // The existing layout params are changed in place; leftMargin is written only for viewType
        // 0 and 1.
        View iconLayout = holder.findView(R.id.swof_doc_item_icon_layout);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) iconLayout.getLayoutParams();

        if (viewType == 1) {
            layoutParams.leftMargin = CommonUtils.dpToPx(50.0F);

            // In viewType 1, this view toggles the checked state for every entry, folders
            // included, unlike the row tap below.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped first and the new value is passed on, so tapping an
                    // unchecked item reports true.
                    bean.isChecked = !bean.isChecked;
                    controller.onItemSelected(selectView, bean.isChecked, bean);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // type 4 marks a folder entry
                    if (bean.fileType != 4) {
                        bean.isChecked = !bean.isChecked;
                        controller.onItemSelected(selectView, bean.isChecked, bean);
                    } else {
                        listener.onItemClick(bean.filePath);
                    }
                }
            });
        } else if (viewType == 0) {
            // In viewType 0 a row tap opens a non-folder item through onItemClicked and never
            // toggles its checked state.
            layoutParams.leftMargin = CommonUtils.dpToPx(15.0F);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.fileType != 4) {
                        controller.onItemClicked(bean);
                    } else {
                        listener.onItemClick(bean.filePath);
                    }
                }
            });
        }

        // This handler is set for every viewType, so in viewType 1 an icon tap opens the item
        // while a row tap toggles it.
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.fileType != 4) {
                    controller.onItemClicked(bean);
                } else {
                    listener.onItemClick(bean.filePath);
                }
            }
        });
    }
}
