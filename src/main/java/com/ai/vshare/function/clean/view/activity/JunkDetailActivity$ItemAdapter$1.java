package com.ai.vshare.function.clean.view.activity;

import android.view.View;

import com.ai.vshare.widget.SelectView;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.junkclean.scan2.CleanManager;

/**
 * Toggles the selection of one item in the detail list.
 */
final class JunkDetailActivity$ItemAdapter$1
    implements android.view.View.OnClickListener {

    final com.ai.vshare.function.clean.view.activity.JunkDetailActivity.ItemAdapter adapter;
    final TransportBean item;
    final SelectView selectView;

    JunkDetailActivity$ItemAdapter$1(com.ai.vshare.function.clean.view.activity.JunkDetailActivity.ItemAdapter itemadapter, TransportBean transportbean, SelectView selectview) {
        adapter = itemadapter;
        item = transportbean;
        selectView = selectview;
    }

    @Override
    public void onClick(View view) {
        // The flag, the checkbox and the clean selection are updated together so they stay in
        // step.
        item.isChecked = !item.isChecked;
        selectView.setSelectState(item.isChecked);
        CleanManager.updateCleanState(item, item.isChecked);
        // Runs only when an item is selected, not when it is deselected.
        if (item.isChecked) {
            JunkDetailActivity.access$2100(adapter.activity, item, "1");
        }
        // The activity is notified on every toggle.
        adapter.activity.onSelectionChanged();
    }
}
