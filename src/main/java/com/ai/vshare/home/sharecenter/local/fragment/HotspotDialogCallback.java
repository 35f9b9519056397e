/*
 * Handles the location-prompt dialog shown by HotspotReceiveFragment.showLocationDialog.
 * shouldConfirm opens the system location settings when location is still needed, and onConfirm
 * closes the dialog and shows the scan-failure hint.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.ai.vshare.dialog.DialogHelper;
import com.share.aio.R;

final class HotspotDialogCallback implements DialogHelper.Callback {

    final HotspotReceiveFragment fragment;

    HotspotDialogCallback(HotspotReceiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onViewCreated(View view) {

    }

    @Override
    public boolean shouldConfirm() {
        if (fragment.isLocationNeeded()) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Request code 111 is matched in the fragment's onActivityResult, which rescans if
            // location is now on.
            fragment.startActivityForResult(intent, 111);
        }
        return true;
    }

    @Override
    public void onConfirm() {
        DialogHelper.dismissDialog();
        fragment.onScanFailed(R.string.swof_hotspot_recevie_fail_hint);
    }
}
