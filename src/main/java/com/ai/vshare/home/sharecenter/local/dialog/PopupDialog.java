/*
 * Dialog that routes view clicks to an optional callback.
 */
package com.ai.vshare.home.sharecenter.local.dialog;

import android.app.Dialog;
import android.view.View;

public final class PopupDialog extends Dialog implements View.OnClickListener {

    public interface Callback {
    }

    public static final class ItemTag {
    }

    private Callback callback;

    protected PopupDialog() {
        super(null);
    }

    /**
     * Acts only when a callback is set and the clicked view's tag is an ItemTag.
     */
    @Override
    public final void onClick(View view) {
        if (this.callback != null) {
            if (view.getTag() instanceof ItemTag) {
                view.getTag();
            }
        }
    }

}
