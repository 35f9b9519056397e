/*
 * Turns a receive-type choice from AppChooserDialog into a hotspot creation page on the home
 * fragment's fragment manager, reusing an attached page when there is one.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import com.ai.vshare.home.sharecenter.local.view.AppChooserDialog;
import com.share.aio.R;

public final class ReceiveTypeListener implements AppChooserDialog.AppSelectListener {
    final HomeShareFragment fragment;
    final boolean flag;

    public ReceiveTypeListener(HomeShareFragment activity) {
        this.fragment = activity;
        this.flag = true;
    }

    @Override
    public final void onAppSelected(int which) {
        // The rb_ucshare button gives 0; any other id gives 1.
        int connectReceiverTypeToggle = R.id.rb_ucshare == which ? 0 : 1;

        HomeShareFragment homeShareFragment = this.fragment;
        CreateHotspotFragment newInstance = CreateHotspotFragment.newInstance("home", homeShareFragment.getCurrentPageId(), homeShareFragment.getCurrentTabId(), connectReceiverTypeToggle);
        try {
            CreateHotspotFragment existing = (CreateHotspotFragment) homeShareFragment.getFragmentManager().findFragmentByTag(CreateHotspotFragment.class.getSimpleName());
            // A new page is added only when none with that tag exists. Otherwise the existing page
            // is told to startCreatingHotspot and the instance just built is dropped. Fragment
            // manager exceptions are swallowed.
            if (existing == null) {
                homeShareFragment.getFragmentManager().beginTransaction()
                        .add(R.id.create_receive_fragment_layout, newInstance, CreateHotspotFragment.class.getSimpleName()).commit();
            } else {
                existing.startCreatingHotspot();
            }
        } catch (Exception e) { }
    }
}
