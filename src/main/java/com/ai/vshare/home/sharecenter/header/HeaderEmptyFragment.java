/*
 * A page fragment that only inflates the header_empty layout and reports no page id or category.
 */
package com.ai.vshare.home.sharecenter.header;

import com.ai.vshare.base.BaseFragment;
import com.share.aio.R;

public final class HeaderEmptyFragment extends BaseFragment {
    @Override
    public final int getLayoutId() {
        return R.layout.header_empty;
    }

    @Override
    public final String getPageId() {
        return null;
    }

    @Override
    public final String getCategory() {
        return null;
    }
}
