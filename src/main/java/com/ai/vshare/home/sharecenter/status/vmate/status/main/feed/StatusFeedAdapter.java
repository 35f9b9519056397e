/*
 * Adapter for the status feed built on HeaderFooterAdapter: it creates one card type chosen by
 * feedType, binds StatusItems by position, and refreshes each card's exposure tracker when
 * RecyclerView recycles it.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.friends.FriendsFeedItemView;
import com.ai.vshare.home.sharecenter.status.vmate.status.view.recycleview.HeaderFooterAdapter;
import com.ai.vshare.home.sharecenter.status.vmate.status.view.recycleview.StatusItemView;

public final class StatusFeedAdapter extends HeaderFooterAdapter<StatusItem> {

    private Context context;
    /**
     * 0 selects FriendsFeedItemView cards; any other value selects PgcStatusItemView cards.
     */
    private int feedType;
    private StatusItemView.ItemClickListener actionListener;

    public StatusFeedAdapter(Context context, int feedType, StatusItemView.ItemClickListener actionListener) {
        this.context = context;
        this.feedType = feedType;
        this.actionListener = actionListener;
    }

    @Override
    public RecyclerView.ViewHolder createBaseHolder() {
        StatusItemView view = feedType == 0 ? new FriendsFeedItemView(context, actionListener) : new PgcStatusItemView(context, actionListener);

        return new StatusViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // Binding before any items are set does nothing instead of throwing.
        if (items == null) return;
        final StatusItem item = items.get(position);
        final StatusViewHolder statusViewHolder = (StatusViewHolder) holder;
        statusViewHolder.itemView.setData(item);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only StatusViewHolder holders are touched; holders of any other type are ignored.
        if (holder instanceof StatusViewHolder) {
            StatusItemView itemView = ((StatusViewHolder) holder).itemView;
            itemView.exposureTracker.refreshExposure();
        }
    }

    /**
     * Keeps the typed StatusItemView so bindItem and onViewRecycled can call setData and reach
     * exposureTracker without casting.
     */
    final class StatusViewHolder extends RecyclerView.ViewHolder {
        public StatusItemView itemView;

        public StatusViewHolder(StatusItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
