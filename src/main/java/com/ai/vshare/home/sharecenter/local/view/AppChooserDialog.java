/*
 * A dialog that cannot be cancelled and shows the radio group from dialog_recv_app. Tapping the
 * confirm text passes the checked radio button's id to the registered AppSelectListener, then
 * closes the dialog.
 */
package com.ai.vshare.home.sharecenter.local.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.share.aio.R;

public final class AppChooserDialog extends AlertDialog implements View.OnClickListener {
    private RadioGroup appList;
    private TextView confirmButton;
    public AppSelectListener listener;

    public AppChooserDialog(Context contexts) {
        super(contexts);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_recv_app);
        this.confirmButton = (TextView) this.findViewById(R.id.tv_confirm);
        this.appList = (RadioGroup) this.findViewById(R.id.rg_apps);
        this.confirmButton.setOnClickListener(this);
        this.setCanceledOnTouchOutside(false);
        // With both cancel paths turned off, touching outside the dialog or pressing back does not
        // close it, so onClick is the only place it is dismissed.
        this.setCancelable(false);
    }

    @Override
    public final void onClick(View view) {
        if (this.confirmButton == view) {
            // RadioGroup returns -1 when no button is checked, so the listener can receive -1 as
            // well as a real view id.
            int index = this.appList.getCheckedRadioButtonId();
            AppSelectListener listener = this.listener;
            if (listener != null) {
                listener.onAppSelected(index);
            }
        }

        // Dismissal happens after any click routed here, even when no listener has been set.
        this.dismiss();
    }

    public interface AppSelectListener {
        void onAppSelected(int checkedId);
    }
}
