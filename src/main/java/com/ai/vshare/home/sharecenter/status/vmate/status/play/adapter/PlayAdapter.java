/*
 * Feeds a RecyclerView with fixed header views, then one card per StatusItem, then fixed footer
 * views, in that order. getItemViewType gives each header and footer a type taken from its view's
 * hashCode and records that type with the view's index in headerTypes or footerTypes.
 * onCreateViewHolder reads those maps back, so it depends on RecyclerView asking for a row's type
 * before creating its holder. Data rows become PlayCardView cards wrapped in PlayHolder. Binding,
 * recycling and window attach and detach are forwarded to the card, together with the shared
 * PlayControl callback.
 */
package com.ai.vshare.home.sharecenter.status.vmate.status.play.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.ai.vshare.home.sharecenter.status.vmate.status.model.StatusItem;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.PlayControl;
import com.ai.vshare.home.sharecenter.status.vmate.status.play.view.PlayCardView;

import java.util.ArrayList;
import java.util.List;

public final class PlayAdapter extends RecyclerView.Adapter {
    /**
     * Maps a header view type to that header's index in headers; entries are added by
     * getItemViewType as rows are laid out.
     */
    private final SparseIntArray headerTypes = new SparseIntArray();
    /**
     * Maps a footer view type to that footer's index in footers, filled the same way as
     * headerTypes.
     */
    private final SparseIntArray footerTypes = new SparseIntArray();
    private Context context;
    private final PlayControl callback;
    /**
     * Data rows; may be null, in which case getDataCount gives 0 and only headers and footers are
     * shown.
     */
    public List<StatusItem> items;
    public List<View> headers = new ArrayList<>();
    private List<View> footers = new ArrayList<>();

    public PlayAdapter(Context context, PlayControl callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The default of -1 tells an unknown type apart from a recorded index 0. A type found in
        // neither map, including the 0 used by data rows, gets a new card.
        if (headerTypes.get(viewType, -1) >= 0) {
            int index = headerTypes.get(viewType);
            if (index < headers.size()) {
                View view = headers.get(index);
                return new FixedHolder(view);
            }
        } else if (footerTypes.get(viewType, -1) >= 0) {
            int index = footerTypes.get(viewType);
            if (index < footers.size()) {
                View view = footers.get(index);
                return new FixedHolder(view);
            }
        } else {
            PlayCardView playerView = new PlayCardView(context);
            return new PlayHolder(playerView);
        }
        // Reached only when a recorded index no longer falls inside the current headers or footers
        // list.
        return null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 对应数据索引
        if (isDataPosition(position)) {
            // Example: with two headers, adapter position 5 maps to items index 3.
            int index = position - headers.size();
            StatusItem data = items.get(index);
            if (holder instanceof PlayHolder) {
                PlayCardView view = ((PlayHolder) holder).playerView;
                view.setCallback(callback);
                // The holder itself is passed as the PositionedItem, so the card can later ask it
                // for its current position.
                view.onBind(data, (PositionedItem) holder);
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // header和footer的viewType由其View的hashCode得出
        if (position < headers.size()) {
            // A header's type is its view's hashCode masked with 0xa8a8ffff, while footers use
            // 0xa9a9ffff. The position is stored so that onCreateViewHolder can find the view
            // again from the type alone.
            int headerType = headers.get(position).hashCode() & 0xa8a8ffff;
            headerTypes.put(headerType, position);
            return headerType;
        }

        int dataSize = getDataCount();
        int index;
        if (position < headers.size() + dataSize) {
            index = position - headers.size();
            // All data rows share type 0, so any card holder can be rebound to any item.
            return 0;
        }

        // Example: with 1 header and 4 items, position 6 gives footer index 1.
        index = position - headers.size() - dataSize;
        int footerType = footers.get(index).hashCode() & 0xa9a9ffff;
        footerTypes.put(footerType, index);
        return footerType;
    }

    public final boolean isDataPosition(int position) {
        // True for positions from headers.size() up to, but not including, headers.size() plus the
        // data count.
        return position >= headers.size() && position < getDataCount() + headers.size();
    }

    public final int toAdapterPosition(int dataPosition) {
        return dataPosition + headers.size();
    }

    @Override
    public final int getItemCount() {
        return headers.size() + footers.size() + getDataCount();
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position itself, so ids shift whenever rows are inserted or removed before
        // a row.
        return position;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof PlayHolder) {
            ((PlayHolder) holder).playerView.onUnbind((PositionedItem) holder);
        }
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Whatever row sits at the last adapter position, a footer when there is one, is stretched
        // across every column of a staggered grid.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams &&
                holder.getLayoutPosition() + 1 == getItemCount()) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
        super.onViewAttachedToWindow(holder);
        if (holder instanceof PlayHolder) {
            ((PlayHolder) holder).playerView.onViewAttachedToWindow();
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof PlayHolder) {
            ((PlayHolder) holder).playerView.onViewDetachedFromWindow();
        }
    }

    private int getDataCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public static final class PlayHolder extends RecyclerView.ViewHolder implements PositionedItem {
        /**
         * The card whose getView() result became this holder's itemView.
         */
        PlayCardView playerView;

        PlayHolder(PlayCardView v) {
            super(v.getView());
            this.playerView = v;
        }

    }

    final class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View v) {
            super(v);
        }
    }
}
