/*
 * Shows a centered vertical menu whose rows are added one at a time through addItem, with thin
 * dividers between rows. Each row's tag holds its MenuItem, and a tap hands that item to the
 * ItemListener and closes the dialog. showAt moves the window to a y offset from the top before
 * showing it.
 */
package com.ai.vshare.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.aio.R;

public final class MenuDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ItemListener listener;
    private LinearLayout container;

    public interface ItemListener {
        void onItemSelected(MenuItem dropdownMenuItem);
    }

    /**
     * Value passed back on selection; id and tag are carried unchanged so the caller can tell
     * items apart.
     */
    public static final class MenuItem {
        public int id;
        public String label;
        public Object tag;

        public MenuItem(final int id, final String label, final Object tag) {
            this.id = id;
            this.label = label;
            this.tag = tag;
        }
    }

    /**
     * The content container takes the menu item width, so rows and dividers share one width.
     */
    public MenuDialog(final Context context, final ItemListener listener) {
        super(context, R.style.FullHeightDialog);
        this.context = context;
        this.listener = listener;
        final Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(true);

        this.container = new LinearLayout(this.context);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.shape_dialog_bg));
        this.setContentView(this.container, new ViewGroup.LayoutParams(
                (int) this.context.getResources().getDimension(R.dimen.menu_item_width),
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
    }

    public final void addItem(MenuItem item) {
        // A divider is added only when rows already exist, so n items give n-1 dividers; for
        // example, three items yield two lines.
        if (this.container.getChildCount() > 0) {
            final View line = new View(this.context);
            line.setBackgroundColor(this.context.getResources().getColor(R.color.color_black_4D000000));
            this.container.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, (int) this.context.getResources().getDimension(R.dimen.navigation_line_width));
        }

        final TextView view = new TextView(this.context);
        view.setTextColor(this.context.getResources().getColor(R.color.black_333333));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.text_size_14));
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        view.setText(item.label);
        // The item is stored as the view's tag so onClick can recover it without a separate index.
        view.setTag(item);
        view.setOnClickListener(this);
        int padding = (int) this.context.getResources().getDimension(R.dimen.padding_16);
        view.setPadding(padding, 0, 0, 0);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) this.context.getResources().getDimension(R.dimen.menu_item_width),
                (int) this.context.getResources().getDimension(R.dimen.menu_item_height)
        );
        this.container.addView(view, params);
    }

    @Override
    public final void onClick(final View v) {
        // Clicks are ignored when there is no listener or the tag is not a MenuItem, and in that
        // case the dialog stays open.
        if (this.listener == null || !(v.getTag() instanceof MenuItem)) {
            return;
        }
        this.listener.onItemSelected((MenuItem) v.getTag());
        this.dismiss();
    }

    /**
     * Switching gravity to TOP makes y an offset from the top edge. This replaces the
     * constructor's CENTER and stays on the window for later show() calls.
     */
    public final void showAt(final int y) {
        final Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = y;
        window.setGravity(Gravity.TOP);
        window.setAttributes(params);
        this.show();
    }
}
