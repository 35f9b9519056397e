/*
 * Supplies the clean screen's ListView with one card per category. Cards are stored in
 * sortedItems, keyed and ordered by type. refresh copies the map's values, in key order, into the
 * items list that backs getCount and getView. Callers change the map and then call refresh;
 * changing items directly is lost on the next refresh. getView chooses the storage, generic or
 * icon layout by the card's type, which also serves as the ListView view type.
 */
package com.ai.vshare.function.clean.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ai.vshare.function.clean.category.CleanCardItem;
import com.ai.vshare.function.clean.category.JunkCategoryType;
import com.ai.vshare.function.clean.view.card.GenericJunkCardView;
import com.ai.vshare.function.clean.view.card.IconJunkCardView;
import com.share.aio.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public final class CleanCardAdapter extends BaseAdapter {

    /**
     * A snapshot of sortedItems in key order, rebuilt by every refresh.
     */
    public ArrayList<CleanCardItem> items = new ArrayList<>();

    /**
     * The comparator orders integer keys ascending, so cards appear in type order, for example 0,
     * 2, 6.
     */
    public TreeMap<Integer, CleanCardItem> sortedItems =
        new TreeMap<>((Comparator<Integer>) (lhs, rhs) -> lhs - rhs);

    @Override public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public int getCount() {
        return items.size();
    }

    private CleanCardItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each getItemViewType result to be below this count, so every card type
        // must be a valid index into JunkCategoryType.TYPES.
        return JunkCategoryType.TYPES.length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CleanCardItem item = getItemAt(position);
        // ListView hands back a convertView only from the same view type, so the casts in the bind
        // helpers match the layout first inflated for that type.
        switch (getItemViewType(position)) {
            case 1:
                return bindGenericCard(item, convertView, parent);

            case 2:
                return bindGenericCard(item, convertView, parent);

            case 3:
                return bindGenericCard(item, convertView, parent);

            case 4:
                return bindIconCard(item, convertView, parent);

            case 5:
                return bindIconCard(item, convertView, parent);

            case 6:
                return bindIconCard(item, convertView, parent);

            case 7:
                return bindIconCard(item, convertView, parent);

            // The storage card is inflated but receives no item data.
            case 0:
                return inflateIfNeeded(convertView, parent,
                    R.layout.clean_storage_info_card_view);

            // Any other type returns convertView unchanged, which is null when no view is
            // available for reuse.
            default:
                return convertView;
        }
    }

    private static View bindGenericCard(CleanCardItem item, View convertView, ViewGroup parent) {
        GenericJunkCardView genericCard =
            (GenericJunkCardView) inflateIfNeeded(convertView, parent,
                R.layout.clean_generic_junks_card_view);
        genericCard.bindData(item);
        return genericCard;
    }

    private static View bindIconCard(CleanCardItem item, View convertView, ViewGroup parent) {
        IconJunkCardView filesCard =
            (IconJunkCardView) inflateIfNeeded(convertView, parent,
                R.layout.clean_icon_junk_card_view);
        filesCard.bindData(item);
        return filesCard;
    }

    /**
     * Inflates with attachToRoot false so that the ListView, not the inflater, adds the view to
     * the parent.
     */
    private static View inflateIfNeeded(View convertView, ViewGroup parent, int resource) {
        return convertView != null
            ? convertView
            : LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
    }

    /**
     * A type already in the map is replaced, and if the list contains duplicates the last one
     * wins.
     */
    public void addItems(List<CleanCardItem> items) {
        for (CleanCardItem item : items) {
            sortedItems.put(item.type, item);
        }
        refresh();
    }

    public void refresh() {
        items.clear();
        items.addAll(sortedItems.values());
        notifyDataSetChanged();
    }
}
