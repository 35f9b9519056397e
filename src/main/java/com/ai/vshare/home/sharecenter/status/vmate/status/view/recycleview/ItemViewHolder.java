package com.ai.vshare.home.sharecenter.status.vmate.status.view.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * A RecyclerView.ViewHolder that stores reference to any view.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
  private Context context;
  private View itemView;
  private SparseArray<View> views;

  /**
   * Private, so holders are built only through create(). The context and view are stored as given.
   */
  private ItemViewHolder(Context context, View itemView) {
    super(itemView);
    this.context = context;
    this.itemView = itemView;
    this.views = new SparseArray<View>();
  }

  /**
   * Constructs new view holder with given view.
   *
   * @param context for view.
   * @param view to hold.
   * @return completed {@link ItemViewHolder}.
   */
  public static ItemViewHolder create(Context context, View view) {
    return new ItemViewHolder(context, view);
  }
}
