/*
 * Shows a titled single-choice list in a popup anchored near the bottom of the screen. The
 * constructor inflates the content and attaches ItemAdapter, which renders the shared items list.
 * Tapping an unchecked row marks it checked, calls the public listener and dismisses the popup.
 * Dismissal restores the host window to full opacity and clears its dim flag. updateItems swaps in
 * a new list and refreshes the rows, and show uses a larger bottom offset when a navigation bar is
 * detected.
 */
package com.ai.vshare.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ai.vshare.home.me.SettingActivity;
import com.share.aio.R;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.ViewHolder;

import java.util.List;

public final class SelectPopupWindow {
    private TextView titleView;
    private ListView listView;

    private BaseAdapter adapter;
    PopupWindow popupWindow;

    /**
     * ItemAdapter reads this on every call, so replacing the reference and calling
     * notifyDataSetChanged is enough to refresh the list.
     */
    List<SelectItem> items;
    /**
     * Set by the caller and may stay null, in which case a click still checks the item and
     * dismisses the popup.
     */
    public OnItemClickListener listener;
    Context context;

    /**
     * SelectPopupWindow
     *
     * @param context Context
     * @param title   String
     * @param items   List<SelectItem>
     */
    public SelectPopupWindow(Context context, String title, List<SelectItem> items) {
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        this.items = items;
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.list_view_popwidow, null);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.bg_white_radius));
        listView = (ListView) contentView.findViewById(R.id.lv_populist);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The constructor's context must be a SettingActivity or this cast fails on
                // dismiss; alpha 1 and clearing FLAG_DIM_BEHIND undo any dimming of that window.
                SettingActivity settingActivity = (SettingActivity) SelectPopupWindow.this.context;
                WindowManager.LayoutParams params = settingActivity.getWindow().getAttributes();
                params.alpha = 1f;
                settingActivity.getWindow().setAttributes(params);
                settingActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });

        titleView = (TextView) contentView.findViewById(R.id.single_win_title_tv);
        titleView.setText(title);
    }

    /**
     * @return the root view of the popup content, or null without a popup
     */
    public View getRootView2() {
        if (popupWindow != null) {
            return popupWindow.getContentView().getRootView();
        }
        return null;
    }

    public final void updateItems(String title, List<SelectItem> itemList) {
        titleView.setText(title);
        // The new list's checked flags are shown as given; nothing is carried over from the old
        // list.
        items = itemList;
        adapter.notifyDataSetChanged();
    }

    /**
     * show
     *
     * @param root root view
     */
    public void show(View root) {
        // The popup sits 60dp above the bottom when a navigation bar is detected and 20dp
        // otherwise.
        if (hasNavigationBar()) {
            popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, CommonUtils.dpToPx(60));
        } else {
            popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, CommonUtils.dpToPx(20));
        }
    }

    /**
     * Whether the device shows an on-screen navigation bar.
     *
     * @return true if a navigation bar is present
     */
    private boolean hasNavigationBar() {
        // The context must be an Activity. From API 17, a real display height different from the
        // usable height counts as a bar, so real 1920 against usable 1794 returns true. Older
        // devices count as having one when they lack both a permanent menu key and a back key.
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            return realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !menu && !back;
        }
    }

    /**
     * The adapter reads only name and checked; id and tag travel with the item to the click
     * listener.
     */
    public static final class SelectItem {
        public boolean checked = false;
        public String name;
        public int id;
        public String tag;

        public SelectItem(
                String itemName, boolean isChecked, int listenerId, String listenerTag) {
            name = itemName;
            checked = isChecked;
            id = listenerId;
            tag = listenerTag;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SelectItem item);
    }

    final class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SelectItem item = items.get(position);
            // A null entry produces no row view.
            if (item == null) {
                return null;
            }

            ViewHolder holder = ViewHolder.get(
                    context, convertView, parent, R.layout.item_list_view_popwidow);
            holder.setText(R.id.select_item_name, item.name);
            SelectView selectView = (SelectView) holder.findView(R.id.select_item_check);
            selectView.setSelectState(item.checked);
            // A fresh listener is bound on every getView, capturing this row's item, so a recycled
            // view acts on its current entry.
            holder.findView(R.id.select_item_container).setOnClickListener(new View.OnClickListener() {
                /**
                 * Called when a view has been clicked.
                 *
                 * @param view The view that was clicked.
                 */
                @Override
                public void onClick(View view) {
                    // Tapping the already checked row does nothing and leaves the popup open. Only
                    // this item's flag is set; other items keep their flags unless the listener or
                    // updateItems changes them.
                    if (item.checked) {
                        return;
                    }
                    item.checked = true;
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                    popupWindow.dismiss();
                }
            });
            return holder.itemView;
        }
    }
}
