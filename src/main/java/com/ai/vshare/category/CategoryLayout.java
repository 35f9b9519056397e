/*
 * Base for a view that shows a list of file categories inside a LinearLayout built by the
 * subclass. The constructor calls createContainer before any subclass field initializer has run,
 * so that method must not depend on subclass fields. setItems copies the given list into the
 * shared items list and then calls refresh, which the subclass uses to rebuild or update its
 * views.
 */
package com.ai.vshare.category;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class CategoryLayout {
    public LinearLayout container;
    protected List<CategoryItem> items = new ArrayList();
    protected Context context;
    protected OnItemClickListener listener;

    public CategoryLayout(Context context_) {
        context = context_;
        container = createContainer();
    }

    /**
     * A null list is ignored and the current items and views stay as they are; a non-null list
     * replaces the contents, so later changes to the caller's list are not seen.
     */
    public final void setItems(List<CategoryItem> items_) {
        if (items_ != null) {
            items.clear();
            items.addAll(items_);
            refresh();
        }
    }

    public final List<CategoryItem> getItems() {
        return items;
    }

    protected abstract LinearLayout createContainer();

    protected abstract void refresh();

    public final void setOnItemClickListener(OnItemClickListener listener_) {
        listener = listener_;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, CategoryItem categoryItem);
    }
}
