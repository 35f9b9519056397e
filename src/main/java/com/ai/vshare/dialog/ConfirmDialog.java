/*
 * Shows a bottom-anchored confirm/cancel dialog built from a shared layout, whose title, subtitle
 * and button labels callers set after construction. Either button reports to the ConfirmListener
 * given at construction and then closes the dialog. Tapping outside also closes it, and no code
 * here calls the listener in that case.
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
import com.dorrorex.util.CommonUtils;

public final class ConfirmDialog extends Dialog implements View.OnClickListener {
    public Context context;
    private ConfirmListener listener;
    private LinearLayout contentView;

    public TextView cancelButton;
    private TextView confirmButton;

    /**
     * The listener is stored without a check, and onClick calls it on every button tap, so it must
     * be non-null.
     */
    public ConfirmDialog(final Context context, final ConfirmListener listener) {
        super(context, R.style.FullHeightDialog);
        this.context = context;
        this.listener = listener;
        final Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        this.setCanceledOnTouchOutside(true);
        // With BOTTOM gravity, this y offset lifts the dialog 20 dp above the bottom edge of the
        // screen.
        window.getAttributes().y = CommonUtils.dpToPx(20.0F);
        this.contentView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.dialog_layout, null);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Side margins come from the common padding dimension, so the full-width content keeps a
        // gap on each side.
        params.leftMargin = (int) this.context.getResources().getDimension(R.dimen.common_padding);
        params.rightMargin = (int) this.context.getResources().getDimension(R.dimen.common_padding);
        this.setContentView(contentView, params);

        this.cancelButton = this.findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);

        this.confirmButton = this.findViewById(R.id.btn_confirm);
        this.confirmButton.setOnClickListener(this);

        // Both buttons are forced visible, whatever visibility the inflated layout gives them by
        // default.
        this.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
        this.findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
    }

    /**
     * Title and subtitle are looked up in the inflated layout on each call, so they can be changed
     * before or after show().
     */
    public final void setTitle(final String title) {
        ((TextView) this.contentView.findViewById(R.id.update_version_title)).setText(title);
    }

    public final void setSubtitle(final String subtitle) {
        ((TextView) this.contentView.findViewById(R.id.text_subtitle)).setText(subtitle);
    }

    public final void setCancelText(final String text) {
        this.cancelButton.setText(text);
    }

    public final void setConfirmText(final String text) {
        this.confirmButton.setText(text);
    }

    @Override
    public final void onClick(View v) {
        // The listener is notified before dismiss(), so its callback runs while the dialog is
        // still showing.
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
    }
}
