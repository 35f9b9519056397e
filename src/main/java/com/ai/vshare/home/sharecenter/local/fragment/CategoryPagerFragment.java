/*
 * Wraps a single category page in the home pager container and answers queries on that page's
 * behalf. onCreate reads the page type and receive flag from the arguments. createAdapter
 * registers that one type, and TabAdapter.createFragment builds the matching child page from a
 * type code. Path, item, count, column and id queries go to pagerAdapter.currentFragment when it
 * implements the matching interface, and fall back to "" or 0 otherwise. While attached to a
 * FileManagerActivity, this fragment is set as that activity's dialog, and the registration is
 * cleared on detach.
 */
package com.ai.vshare.home.sharecenter.local.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ai.vshare.contract.ColumnCountProvider;
import com.ai.vshare.contract.ItemConsumer;
import com.ai.vshare.contract.PathProvider;
import com.ai.vshare.contract.SelectableView;
import com.ai.vshare.contract.LabelProvider;
import com.ai.vshare.filemanager.FileManagerActivity;
import com.ai.vshare.filemanager.folderchoice.FolderChoiceFragment;
import com.ai.vshare.util.AppUtils;
import com.share.aio.R;
import com.dorrorex.bean.TransportBean;
import com.dorrorex.callback.Readiness;
import com.dorrorex.config.TransferManager;
import com.dorrorex.stat.WaLog;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 分类标签页容器
 */
public class CategoryPagerFragment extends HomeShareFragment implements PathProvider, ItemConsumer, ColumnCountProvider {
    /**
     * Starts as true, but onCreate always overwrites it from key_is_receive, so a bundle without
     * that key yields false. Only the HistoryFragment page reads it.
     */
    private boolean receiveMode = true;
    private int     pageType;

    /**
     * The bundle must not be null because onCreate reads getArguments() without a check. It
     * carries key_type plus whatever the chosen page reads: key_is_receive, key_path, key_r_id or
     * file_name.
     */
    public static CategoryPagerFragment newInstance(final Bundle bundle) {
        final CategoryPagerFragment fragment = new CategoryPagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FileManagerActivity) {
            ((FileManagerActivity) activity).setDialog(this);
        }
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        // Hides the common header, and does so before super.onViewCreated runs.
        view.findViewById(R.id.common_header).setVisibility(View.GONE);
        super.onViewCreated(view, bundle);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Mirrors onAttach, again only for a FileManagerActivity host. The dialog slot is reset to
        // null, and this fragment's state and connection listeners are removed from
        // TransferManager3.
        if (this.getActivity() instanceof FileManagerActivity) {
            ((FileManagerActivity) this.getActivity()).setDialog((Readiness) null);
            TransferManager3.getInstance().removeStateListener(this);
            TransferManager3.getInstance().removeConnectionListener(this);
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // getInt gives 0 when key_type is absent, and code 0 selects the downloaded-files page in
        // TabAdapter.
        this.pageType = getArguments().getInt("key_type");
        this.receiveMode = getArguments().getBoolean("key_is_receive");
    }

    @Override
    protected final HomePagerAdapter createAdapter() {
        // The map has exactly one entry, position 0 mapped to pageType, and shouldShowTabs returns
        // false alongside it.
        final HashMap<Integer, Integer> map = new HashMap<>();
        map.put(0, this.pageType);
        return new TabAdapter(AppContext.appContext, this.getChildFragmentManager(), map);
    }

    @Override
    protected final void resetConnection() {
        AppUtils.openHomeWithCurrentConnection();
    }

    @Override
    protected final boolean shouldShowTabs() {
        return false;
    }

    @Override
    public final String getCurrentPath() {
        // The instanceof test also rejects null, so a missing page or one that is not a
        // PathProvider gives "".
        final android.support.v4.app.Fragment currentFragment = this.pagerAdapter.currentFragment;
        return (currentFragment != null && currentFragment instanceof PathProvider) ? ((PathProvider) currentFragment)
                .getCurrentPath() : "";
    }

    @Override
    public final <T extends TransportBean> void setItems(final List<T> list) {
        final android.support.v4.app.Fragment currentFragment = this.pagerAdapter.currentFragment;
        if (currentFragment != null && currentFragment instanceof ItemConsumer) {
            ((ItemConsumer) currentFragment).setItems(list);
        }
    }

    /**
     * Overrides the base step with no work, so this container sets up no file-select view of its
     * own.
     */
    @Override
    protected final void initFileSelectView() {
    }

    @Override
    public final int getTotalCount() {
        // Returns 0 until tabLayout exists. It also returns 0 when the current page is absent or
        // is not a SelectableView.
        if (this.tabLayout == null) {
            return 0;
        }
        final android.support.v4.app.Fragment currentFragment = this.pagerAdapter.currentFragment;
        if (currentFragment == null || !(currentFragment instanceof SelectableView)) {
            return 0;
        }
        return ((SelectableView) currentFragment).getTotalCount();
    }

    @Override
    public final int getColumnCount() {
        final android.support.v4.app.Fragment currentFragment = this.pagerAdapter.currentFragment;
        return (currentFragment != null && currentFragment instanceof ColumnCountProvider) ? ((ColumnCountProvider)
                currentFragment).getColumnCount() : 0;
    }

    @Override
    public final void handleTransferAction() {
        // Without a connection, permission is requested and the click is logged with the file
        // count from TransferManager3. With a connection, sending starts only while scanning is
        // set. In that case the home screen opens, and the host from getActivity() is finished if getActivity() is not
        // null.
        if (!TransferManager.getInstance().connected) {
            this.requestPermissionAndStart();
            final WaLog.Builder builder = new WaLog.Builder();
            builder.logType = "ck";
            builder.module = "filetype";
            builder.action = "uk";
            builder.ckUrl = "se";
            // setCount returns the builder that the page field and send() then use. The count is
            // read from TransferManager3 at click time.
            final WaLog.Builder errorBuilder = builder.setCount(TransferManager3.getInstance().fileCount);
            errorBuilder.page = this.getCurrentSource();
            errorBuilder.send();
        } else {
            AppUtils.checkFeatureSupport();
            if (TransferManager3.getInstance().scanning) {
                TransferManager3.getInstance().startSending();
                AppUtils.openHomeWithCurrentConnection();
                if (this.getActivity() != null) {
                    this.getActivity().finish();
                }
            }
        }
    }

    @Override
    public final String getCurrentPageId() {
        // The page id is the child's getHint value, for example "13" for PhotoFragment or "18" for
        // StorageFragment. Pages that are not LabelProviders give "".
        final android.support.v4.app.Fragment currentFragment = this.pagerAdapter.currentFragment;
        return (currentFragment != null && currentFragment instanceof LabelProvider) ? ((LabelProvider)
                currentFragment).getHint() : "";
    }

    @Override
    public final String getCurrentTabId() {
        // The tab id is the child's getTip value, for example "0" or "1" from PhotoFragment's
        // current tab, or "0" from StorageFragment while internal storage is shown.
        final android.support.v4.app.Fragment currentFragment = this.pagerAdapter.currentFragment;
        return (currentFragment != null && currentFragment instanceof LabelProvider) ? ((LabelProvider)
                currentFragment).getTip() : "";
    }

    // ========== 内部适配器 ==========

    protected final class TabAdapter extends HomePagerAdapter {

        public TabAdapter(final Context context, final android.support.v4.app.FragmentManager l, final HashMap<Integer,
                Integer> map) {
            super(context, l, map);
        }

        @Override
        public final int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE. On notifyDataSetChanged, ViewPager treats the page
            // as gone and recreates it instead of keeping it.
            return -2;
        }

        @Override
        protected final android.support.v4.app.Fragment createFragment(final int n) {
            // Codes with no case, such as 7, 12, 13, 15 or anything above 16, leave fragment null,
            // and null is returned.
            android.support.v4.app.Fragment fragment = null;
            switch (n) {
                case 0: // 下载文件
                    // The page is titled with the downloaded tab name. It gets the SSID from
                    // TransferManager in the slot where StorageFragment passes a folder path.
                    fragment = LocalFilesFragment.newInstance(n, AppContext.appContext.getResources().getString(R.string
                            .swof_tab_name_downloaded), TransferManager.getInstance().getSsid(), false, true);
                    break;
                case 1:
                    // Passes the receive flag that onCreate read from key_is_receive.
                    fragment = HistoryFragment.newInstance(CategoryPagerFragment.this.receiveMode);
                    break;
                case 2:
                    fragment = new AppFragment();
                    break;
                case 3: // 视频
                    fragment = new VideoFragment();
                    break;
                case 4:
                    fragment = new LocalShareFragment();
                    break;
                case 5: // 相册
                    fragment = new PhotoFragment();
                    break;
                case 6: // 本机存储
                    String string = CategoryPagerFragment.this.getArguments().getString("key_path");
                    final int int1 = CategoryPagerFragment.this.getArguments().getInt("key_r_id");
                    final String string2 = CategoryPagerFragment.this.getArguments().getString("file_name");
                    String name;
                    // For example, key_path "/storage/emulated/0/DCIM" gives the title "DCIM". A
                    // null or empty path opens the page at "/" with the storage string as title.
                    if (TextUtils.isEmpty(string)) {
                        name = AppContext.appContext.getResources().getString(R.string.swof_storage);
                        string = "/";
                    } else {
                        name = new File(string).getName();
                    }
                    // With the check view, a folder row opens the folder and the path bar and back
                    // move between folders while the selection is kept (Copy here).
                    fragment = LocalFilesFragment.newInstance(string2, n, name, string, true, true);
                    // A key_r_id of 0, which is also the value when the key is absent, adds no
                    // "id" argument. Any other value is stored in the new page's arguments.
                    if (int1 != 0) {
                        fragment.getArguments().putInt("id", int1);
                    }
                    break;
                case 8:
                    fragment = new ArchiveFragment();
                    break;
                case 9:
                    fragment = new DocFileFragment();
                    break;
                case 10:
                    fragment = new StorageFragment();
                    break;
                case 11:
                    fragment = new HtmlFileFragment();
                    break;
                case 14:
                    fragment = new OthersFileFragment();
                    break;
                case 16: // 本机文件夹选择
                    String string3 = CategoryPagerFragment.this.getArguments().getString("key_path");
                    final String string4 = CategoryPagerFragment.this.getArguments().getString("file_name");
                    String name2;
                    // Uses the same path and title rule as code 6, but builds a
                    // FolderChoiceFragment and never reads key_r_id.
                    if (TextUtils.isEmpty(string3)) {
                        string3 = "/";
                        name2 = AppContext.appContext.getResources().getString(R.string.swof_storage);
                    } else {
                        name2 = new File(string3).getName();
                    }
                    fragment = FolderChoiceFragment.newInstance(string4, n, name2, string3);
                    break;
            }
            return fragment;
        }
    }
}
