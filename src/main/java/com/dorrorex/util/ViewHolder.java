package com.dorrorex.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class ViewHolder {
    /**
     * 当前的View
     */
    public View itemView;

    /**
     * 缓存所有的View
     */
    private SparseArray<View> views = new SparseArray<>();

    /**
     * 取出 itemV 上缓存的 Holder，没有则重新创建
     *
     * @param context    上下文
     * @param itemV      view
     * @param parent     父容器
     * @param layoutId   布局
     * @return 对应的 ViewHolder
     */
    public static ViewHolder get(Context context, View itemV, ViewGroup parent, int layoutId) {
        // The holder is stored on the view as a tag keyed by layoutId. setTag with a key requires
        // a resource id, which a layout id is.
        ViewHolder holder;
        if (itemV == null) {
            holder = new ViewHolder();
            holder.itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder.itemView.setTag(layoutId, holder);
        } else {
            //以布局id作为tag的key取出关联的Holder
            holder = (ViewHolder) itemV.getTag(layoutId);
        }
        // If a reused view carries no holder for this layout, a fresh view is inflated and the
        // passed view is not used.
        return holder == null ? get(context, null, parent, layoutId) : holder;
    }

    /**
     * 获取需要缓存的View
     *
     * @param id View 的 id
     * @return 找到的 View
     */

    public final <T extends View> T findView(int id) {
        // Lookups are cached per holder. A null result is stored too, but it is looked up again on
        // the next call.
        View view = views.get(id);
        //缓存中没有时在itemView中查找并缓存
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked, so a wrong type only fails with ClassCastException at the
        // caller's assignment.
        return (T) view;
    }

    public final ViewHolder setText(int viewId, String text) {
        TextView tv = findView(viewId);
        tv.setText(text);
        return this;
    }

}
