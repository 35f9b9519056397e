package com.ai.vshare.home.user.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.vshare.home.shareitem.ShareItem;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.FormatUtils;
import com.share.aio.R;
import com.dorrorex.bean.AvatarInfo;
import com.dorrorex.bean.ProgressBean;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.util.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Backs the user list. Each row reads name, detail, last-connect time, online state, avatar and
 * unread badge from one ShareItem.
 */
public final class UserListAdapter extends BaseAdapter {
    public ArrayList<ShareItem> items = new ArrayList<>();
    private Context          context;

    public UserListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sets each item's unread count to the number of ProgressBeans stored under its path, then
     * redraws. A null map counts as empty, so every count drops to 0.
     */
    public final void updateUnreadCounts(HashMap<String, ArrayList<ProgressBean>> progressBeanHashMap) {
        if (null == progressBeanHashMap) {
            progressBeanHashMap = new HashMap<>();
        }
        if(null == items) {
            return;
        }
        for(ShareItem item:items) {
            // The AllInOneShare_Service entry and null slots keep whatever count they already had.
            if(null == item || "AllInOneShare_Service".equals(item.path)) continue;
            ArrayList<ProgressBean> progressBeans = progressBeanHashMap.get(item.path);
            item.unreadCount = progressBeans==null?0:progressBeans.size();
        }

        notifyDataSetChanged();
    }


    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position, so ids follow list order and do not stay with an item.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.listview_item_user);
        final ShareItem item = items.get(position);
        holder.setText(R.id.user_name_tv, item.name);
        if (item.detail == null) {
            holder.findView(R.id.user_last_file_tv).setVisibility(View.GONE);
        } else {
            holder.findView(R.id.user_last_file_tv).setVisibility(View.VISIBLE);
            holder.setText(R.id.user_last_file_tv, item.detail);
        }
        // item.size carries the last-connect timestamp here. A null result from formatDate becomes
        // an empty label.
        String lastConnetTime = FormatUtils.formatDate(item.size);
        if(lastConnetTime == null) {
            lastConnetTime = "";
        }
        holder.setText(R.id.user_last_connet_time_tv, lastConnetTime);

        final ImageView iconView = (ImageView) holder.findView(R.id.user_icon_iv);
        String isOnline = "";
        // selected marks a user that is currently connected.
        if (item.selected) {
            isOnline = context.getResources().getString(R.string.connected).toUpperCase();
            holder.findView(R.id.user_online_tv).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so rows line up whether or not
            // the user is online.
            holder.findView(R.id.user_online_tv).setVisibility(View.INVISIBLE);
        }
        holder.setText(R.id.user_online_tv, isOnline);
        // type 1 loads the stored avatar file off the main thread, type -1 shows the app icon
        int type = item.type;
        if (type == 1) {
            ThreadPools.execute(new Runnable() {
                @Override
                public final void run() {
                    // The avatar file lookup runs on a pool thread. The exists check and the image
                    // update run back on the main thread.
                    final File file = AvatarInfo.avatarFile(item.path);
                    ThreadPools.postToMain(new Runnable() {
                        @Override
                        public final void run() {
                            if (file.exists()) {
                                // ImageView ignores a URI equal to the one it already shows.
                                // Clearing it first forces the file at the same path to be decoded
                                // again.
                                iconView.setImageURI(null);
                                iconView.setImageURI(Uri.fromFile(file));
                            } else {
                                // With no stored avatar, a type-1 user gets the same letter
                                // drawable as other types.
                                iconView.setImageDrawable(AppUtils.getLetterDrawable("U", item.name, context));
                            }
                        }
                    });
                }
            });
        } else if (type == -1) {
            iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
        } else {
            iconView.setImageDrawable(AppUtils.getLetterDrawable("U", item.name, context));
        }
        TextView textView = (TextView) holder.findView(R.id.unread_select_nums);
        // Counts above 99 show the more_dot string instead of a number. For example, 150 shows
        // more_dot, 42 shows "42", and 0 hides the badge.
        if(item.unreadCount > 99){
            textView.setVisibility(View.VISIBLE);
            textView.setText(textView.getResources().getString(R.string.more_dot));
        }else if(item.unreadCount > 0){
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(item.unreadCount));
        }else {
            holder.findView(R.id.unread_select_nums).setVisibility(View.GONE);
        }
        // The row view carries its ShareItem under R.id.data, so code given only the view can
        // recover the item.
        holder.itemView.setTag(R.id.data, item);
        return holder.itemView;
    }


}
