/*
 * Shows a bottom-anchored dialog with fixed contact-us text on the shared dialog layout, with only
 * the confirm button visible. A confirm tap calls the listener's onConfirm and then dismisses the
 * dialog. Each show() also sends a view statistic through WaLog.
 */
package com.ai.vshare.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.aio.R;
import com.dorrorex.stat.WaLog;
import com.dorrorex.util.CommonUtils;

public final class ContactUsDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ConfirmListener listener;
    private LinearLayout contentView;

    public ContactUsDialog(final Context context, final ConfirmListener listener) {
        super(context, R.style.FullHeightDialog);
        this.context = context;
        this.listener = listener;
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        this.setCanceledOnTouchOutside(true);
        window.getAttributes().y = CommonUtils.dpToPx(20.0F);
        this.contentView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.dialog_layout, null);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) this.context.getResources().getDimension(R.dimen.common_padding);
        params.rightMargin = (int) this.context.getResources().getDimension(R.dimen.common_padding);
        // setContentView must run before the findViewById calls below, because those calls search
        // the dialog's window content.
        this.setContentView(contentView, params);

        ((TextView) this.contentView.findViewById(R.id.text_subtitle)).setText(this.context.getResources().getString(R.string.contact_us_info));
        ((TextView) this.contentView.findViewById(R.id.update_version_title)).setText(this.context.getResources().getString(R.string.contact_us).toUpperCase());

        this.findViewById(R.id.btn_confirm).setOnClickListener(this);
        this.findViewById(R.id.btn_cancel).setOnClickListener(this);

        // With cancel hidden, only the confirm branch of onClick can fire unless the button is
        // made visible again.
        this.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
    }

    @Override
    public final void onClick(View v) {
        // The listener is called without a null check, so the constructor must receive a real one.
        if (v.getId() == R.id.btn_cancel) {
            this.listener.onCancel();
            this.dismiss();
        } else if (v.getId() == R.id.btn_confirm) {
            this.listener.onConfirm();
            this.dismiss();
        }
    }

    @Override
    public final void show() {
        super.show();
        // The view event is sent after super.show() on every call, so showing the same instance
        // twice logs twice.
        final WaLog.Builder log = new WaLog.Builder();
        log.action = "view";
        log.page = "set";
        log.module = "c_d";
        log.send();
    }
}
