/*
 * Supplies the share-center pager with one page per title string id. It picks each page's fragment
 * from that id and names the tab with the resolved string. Fragments are cached by position, so
 * getItem returns the same instance on every call for an index.
 */
package com.ai.vshare.home.sharecenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.ai.vshare.home.sharecenter.header.HeaderEmptyFragment;
import com.ai.vshare.home.sharecenter.local.LocalFilesFragment;
import com.ai.vshare.home.sharecenter.status.StatusFragment;
import com.share.aio.R;
import com.dorrorex.data.SettingsPrefs;

public final class ShareCenterAdapter extends FragmentStatePagerAdapter {
    /**
     * Keyed by pager position. Entries are never removed, so a page keeps its first instance.
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();
    private Context context;
    public int[] titleIds;

    ShareCenterAdapter(Context context, int[] titleIds, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.titleIds = titleIds;
    }

    @Override
    public final Fragment getItem(int index) {
        Fragment fragment = fragmentCache.get(index);
        if (fragment == null) {
            // The status id gives StatusFragment and the sticker id gives HeaderEmptyFragment. Any
            // other id, including swof_files, gives LocalFilesFragment.
            switch (titleIds[index]) {
                case R.string.title_status:
                    fragment = new StatusFragment();
                    break;
                case R.string.title_sticker:
                    fragment = new HeaderEmptyFragment();
                    break;
                default:
                    fragment = new LocalFilesFragment();
                    break;
            }
            fragmentCache.put(index, fragment);
        }
        return fragment;
    }

    @Override
    public final int getCount() {
        return titleIds.length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return context.getResources().getString(titleIds[position]);
    }

    /**
     * True only for the swof_files tab, and then only while the stored new-file flag is set.
     */
    public final boolean hasRedPoint(int index) {
        if (titleIds[index] != R.string.swof_files) {
            return false;
        }
        return SettingsPrefs.getBoolean("key_need_show_slidingtab_new_file");
    }
}
