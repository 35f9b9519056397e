/*
 * Binds a list of StatusItem to StatusItemView rows and forwards taps, by position, to an optional
 * listener. It keeps each row's exposure-tracker subscription in step with recycling: the
 * subscription is removed in onViewRecycled and added again on bind. The list is held by
 * reference, so changes to it show only after the caller notifies the adapter.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.main.friend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;

import java.util.List;

public final class StatusFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<StatusItem> items;
    private Context context;
    /**
     * Must be set before rows are bound; a row bound while this is null gets no click handler from
     * the adapter.
     */
    OnItemClickListener listener = null;

    public StatusFriendsAdapter(Context context, List<StatusItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored; every row is a new StatusItemView built with the adapter's
        // context.
        StatusItemView item = new StatusItemView(context);
        return new StatusViewHolder(item);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        StatusItemView item = (StatusItemView) holder.itemView;
        if (null != listener) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound.
                    listener.onItemClick(position);
                }
            });
        }
        item.setData(items.get(position));
        // Reattach to the exposure tracker in case onViewRecycled detached it
        item.visibilityTracker.addListener(item);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only StatusViewHolder carries the view reference needed to unsubscribe; other holders
        // are left as they are.
        if (holder instanceof StatusViewHolder) {
            // Detach the item view from its exposure tracker
            StatusItemView view = ((StatusViewHolder) holder).view;
            view.visibilityTracker.removeListener(view);
        }
    }

    final class StatusViewHolder extends RecyclerView.ViewHolder {
        public StatusItemView view;

        public StatusViewHolder(StatusItemView itemView) {
            super(itemView);
            this.view = itemView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
