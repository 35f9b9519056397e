/*
 * Base for file pages with a row of category tabs, each tab child tagged with its own ListView.
 * initViews tags the children and selects the first tab. A click on a tab item calls selectTab,
 * which shows that tab's list, creates its adapter on first use and hides the others. updateCounts
 * writes each tab's item count into its title. Subclasses supply the container id, the lists, the
 * adapters and the counts through the abstract hooks.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.vshare.home.sharecenter.local.adapter.BaseFileAdapter;
import com.ai.vshare.skin.SkinViews;
import com.ai.vshare.util.TypefaceUtils;
import com.share.aio.R;

public abstract class CategoryTabFragment<T> extends BaseFileFragment {
    protected int selectedIndex;
    protected ViewGroup tabContainer;

    /**
     * Id of the view whose children are the tabs.
     */
    abstract int getTabContainerId();

    /**
     * Builds the adapter for the tab at the given index; selectTab calls it only when that tab's
     * list has no adapter yet.
     */
    abstract BaseFileAdapter createTabAdapter(int i);

    /**
     * Must return at least one ListView per tab child, indexed in the same order.
     */
    abstract ListView[] createTabLists(View view);

    /**
     * Count shown in a tab title, keyed by the index mapTabIndex returns.
     */
    abstract int getItemCount(int i);

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        this.tabContainer = (ViewGroup) view.findViewById(getTabContainerId());
        // Tabs are wired only when the container exists and shouldShowTabs is true. Otherwise
        // tabContainer may be null, and selectTab and updateCounts then have no container to use.
        if (this.tabContainer != null && shouldShowTabs()) {
            ListView[] createTabLists = createTabLists(view);
            for (int i = 0; i < this.tabContainer.getChildCount(); i++) {
                View childAt = this.tabContainer.getChildAt(i);
                if (i == 0) {
                    childAt.setSelected(true);
                    TypefaceUtils.setTypefaceRecursive(childAt, Typeface.DEFAULT_BOLD);
                }
                childAt.setOnClickListener(this);
                // The tag ties each tab to its list, which selectTab later reads back.
                childAt.setTag(createTabLists[i]);
            }
            SkinViews.applyThemeToGroup(this.tabContainer);
        }
    }

    /**
     * Identity by default. Subclasses can remap a tab position to the index getItemCount expects.
     */
    protected int mapTabIndex(int i) {
        return i;
    }

    protected boolean shouldShowTabs() {
        return true;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    protected final void selectTab(int i) {
        for (int i2 = 0; i2 < this.tabContainer.getChildCount(); i2++) {
            View childAt = this.tabContainer.getChildAt(i2);
            ListView listView = (ListView) childAt.getTag();
            if (i2 == i) {
                childAt.setSelected(true);
                TypefaceUtils.setTypefaceRecursive(childAt, Typeface.DEFAULT_BOLD);
                if (listView.getVisibility() != 0) {
                    listView.setVisibility(0);
                }
                // The adapter is created lazily, the first time this tab is selected.
                if (listView.getAdapter() == null) {
                    listView.setAdapter(createTabAdapter(i2));
                }
                ListAdapter adapter = listView.getAdapter();
                // A list with headers or footers returns a HeaderViewListAdapter wrapper. The
                // wrapped adapter is then notified instead.
                if (adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                } else if (adapter instanceof HeaderViewListAdapter) {
                    ((BaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).notifyDataSetChanged();
                }
            } else {
                childAt.setSelected(false);
                TypefaceUtils.setTypefaceRecursive(childAt, Typeface.DEFAULT);
                if (listView.getVisibility() == 0) {
                    listView.setVisibility(8);
                }
            }
        }
    }

    protected final void updateCounts() {
        for (int i = 0; i < this.tabContainer.getChildCount(); i++) {
            TextView textView = (TextView) this.tabContainer.getChildAt(i).findViewById(R.id.cate_title);
            int itemCount = getItemCount(mapTabIndex(i));
            StringBuilder sb = new StringBuilder("(");
            // Counts above 999 are capped. 1234 shows as "(999+)" and 12 as "(12)".
            sb.append(itemCount > 999 ? "999+" : Integer.valueOf(itemCount));
            sb.append(")");
            String sb2 = sb.toString();
            // 0 is VISIBLE. A hidden title is shown once it has a count.
            if (textView.getVisibility() != 0) {
                textView.setVisibility(0);
            }
            textView.setText(sb2);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cate_item) {
            // The tab index is the clicked child's position in the container.
            this.selectedIndex = this.tabContainer.indexOfChild(view);
            selectTab(this.selectedIndex);
            this.adapter = createTabAdapter(this.selectedIndex);
        }
        // Every click, tab or not, also reaches the base handler.
        super.onClick(view);
    }
}
