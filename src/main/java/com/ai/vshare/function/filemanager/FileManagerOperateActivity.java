/*
 * Hosts four FileListFragment tabs in a ViewPager, a bar showing how much storage each file
 * category uses, and a bottom FileSelectView for deleting the files selected across tabs.
 * selectMode is the shared flag that fragments read through isEditing. The overflow menu or a
 * fragment's select item turns it on; back or the bottom view turns it off, and both paths reset
 * the TransferManager3 selection. onResume reloads FileListCache on a thread pool. The activity
 * sits in that cache's listener list, and onCompleted recomputes the storage bar; onDestroy drops
 * that registration and tears down the pager adapter.
 */
package com.ai.vshare.function.filemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.vshare.base.BaseActivity;
import com.ai.vshare.base.BaseFragment;
import com.ai.vshare.contract.DataLoadCallback;
import com.ai.vshare.dialog.DialogHelper;
import com.ai.vshare.home.search.SearchActivity;
import com.ai.vshare.home.sharecenter.local.view.FileSelectView;
import com.ai.vshare.peer.callback.CompletionCallback;
import com.ai.vshare.skin.SkinViews;
import com.ai.vshare.util.AppUtils;
import com.ai.vshare.util.StorageUtils;
import com.ai.vshare.widget.MenuPopupWindow;
import com.ai.vshare.widget.SingleSourceTitleBar;
import com.ai.vshare.widget.SlidingTabLayout;
import com.share.aio.R;
import com.dorrorex.stat.StatEvents;
import com.dorrorex.stat.WaLog;
import com.dorrorex.thumb.ThreadPools;
import com.dorrorex.transport.TransferManager3;
import com.dorrorex.util.AppContext;
import com.dorrorex.util.CommonUtils;
import com.dorrorex.util.FileUtils;
import com.dorrorex.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

public class FileManagerOperateActivity extends BaseActivity implements CompletionCallback
{
	/**
	 * Read by FileListFragment.isEditing and set to true by a fragment's select menu item.
	 */
	public boolean selectMode = false;

	protected SingleSourceTitleBar titleBar;

	private LinearLayout appWeightLayout;
	private LinearLayout photoWeightLayout;
	private LinearLayout musicWeightLayout;
	private LinearLayout videoWeightLayout;

	protected FileSelectView fileSelectView;

	private SlidingTabLayout tabLayout;
	private ViewPager viewPager;

	private TabPagerAdapter pagerAdapter;

	protected MenuPopupWindow moreMenu;

	private ImageView moreButton;
	private View searchButton;
	private TextView hasUsedText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_manager_operate);
		styleTitleBar(R.string.drawer_panel_item_file_manager, findViewById(R.id.title_layout),
					  (TextView) findViewById(R.id.title_text));
		hasUsedText = (TextView) findViewById(R.id.has_used);
		appWeightLayout = (LinearLayout) findViewById(R.id.ly_weight_app);
		musicWeightLayout = (LinearLayout) findViewById(R.id.ly_weight_music);
		photoWeightLayout = (LinearLayout) findViewById(R.id.ly_weight_photo);
		videoWeightLayout = (LinearLayout) findViewById(R.id.ly_weight_video);

		moreButton = (ImageView) findViewById(R.id.btn_more);
		searchButton = findViewById(R.id.swof_search_btn);
		searchButton.setOnClickListener(this);
		moreButton.setBackgroundDrawable(CommonUtils.createPressedColorDrawable(getResources().getColor(
			R.color.theme_purple_pressed_color)));
		moreButton.setOnClickListener(this);
		titleBar = (SingleSourceTitleBar) findViewById(R.id.home_title_bar);
		titleBar.setEnable(true);

		findViewById(R.id.title_text).setOnClickListener(this);

		tabLayout = (SlidingTabLayout) findViewById(R.id.pager_tab);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// Maps tab position to file type, which fixes tab order: 0 music (4), 1 video (3), 2
		// photos (5), 3 apps (2).
		pagerAdapter = new TabPagerAdapter(AppContext.appContext, getSupportFragmentManager(),
			new HashMap<Integer, Integer>() {
			{
				put(0, 4);
				put(1, 3);
				put(2, 5);
				put(3, 2);
			}
		});
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setViewPager(viewPager);

		fileSelectView = (FileSelectView) findViewById(R.id.file_select_view);
		fileSelectView.setBottomCenterText(R.string.select_file_delete);
		fileSelectView.setShowMB(true);

		// onLoadStart leaves select mode and hides the popup. onLoadFailed asks for confirmation
		// and then deletes the selected entries.
		fileSelectView.setOnFileSelectViewListener(new DataLoadCallback() {
			@Override
			public void onLoadStart() {
				selectMode = false;
				fileSelectView.hidePopup();
			}

			@Override
			public void onLoadSuccess() {
			}

			@Override
			public void onLoadFailed() {
				DialogHelper.showDialog(11, FileManagerOperateActivity.this, new DialogHelper.Callback() {

					@Override
					public void onConfirm() {
						DialogHelper.dismissDialog();
					}

					@Override
					public void onViewCreated(View root) {

					}

					@Override
					public boolean shouldConfirm() {
						DialogHelper.dismissDialog();
						selectMode = false;
						// Deletes the entries returned by getUnfinishedTasks. refreshFragments
						// runs right away below and again when the async deletion succeeds; a
						// failure shows a toast instead.
						AppUtils.deleteFilesAsync(FileManagerOperateActivity.this,
							TransferManager3.getInstance().getUnfinishedTasks(), true, new Runnable() {
							@Override
							public void run() {
								refreshFragments();
							}
						}, new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(FileManagerOperateActivity.this,
										getResources().getString(R.string.swof_failed_to_delete), 0);
							}
						});
						refreshFragments();
						fileSelectView.hidePopup();
						return true;
					}
				});
			}
		});

		// Joins the cache's listeners; onDestroy removes this entry.
		FileListCache.InstanceHolder.instance.listeners.add(this);
		SkinViews.applyColorFilter(moreButton.getDrawable(), getResources().getColor(R.color.font_black));
	}

	public final SingleSourceTitleBar getTitleBar()
	{
		return titleBar;
	}

	/**
	 * Recomputes the storage bar, clears the shared selection, and has every attached fragment
	 * reload through its presenter.
	 */
	final void refreshFragments()
	{
		updateStorageBar();
		TransferManager3.getInstance().resetState();
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments)
		{
			((FileListFragment) fragment).refresh();
		}
	}

	private void updateStorageBar()
	{
		FileListCache cache = FileListCache.InstanceHolder.instance;

		long totalSpaceSize = StorageUtils.getTotalStorageBytes();
		// A zero total hides the bar and skips the divisions below.
		if (totalSpaceSize == 0) {
			findViewById(R.id.bottom_used_view).setVisibility(View.GONE);
			return;
		}

		long appCount = FileListCache.totalSize(cache.cachedFiles);
		long photoCount = FileListCache.totalSize(cache.imageFiles);
		long musicCount = FileListCache.totalSize(cache.musicFiles);
		long videoCount = FileListCache.totalSize(cache.videoFiles);

		// The four category totals count as used space, and each weight is a share of the total.
		// Example with 64 GB total: apps 2, photos 4, music 1 and video 8 give used 15 and weights
		// 0.03125, 0.0625, 0.015625 and 0.125. Free space gets 49/64 = 0.765625, so the weights
		// add to 1.
		long hasDeletedSize = appCount + musicCount + photoCount + videoCount;
		// The first two parts returned by formatSizeParts are joined without a separator in the
		// label.
		String[] usedSizeParts = FileUtils.formatSizeParts(hasDeletedSize);
		String[] totalSizeParts = FileUtils.formatSizeParts(totalSpaceSize);

		setViewWeight(appWeightLayout, (float) appCount / totalSpaceSize);
		setViewWeight(photoWeightLayout, (float) photoCount / totalSpaceSize);
		setViewWeight(musicWeightLayout, (float) musicCount / totalSpaceSize);
		setViewWeight(videoWeightLayout, (float) videoCount / totalSpaceSize);

		View noUserView = findViewById(R.id.ly_weight_no_use);
		long noUserSize = totalSpaceSize - hasDeletedSize;

		setViewWeight(noUserView, (float) noUserSize / totalSpaceSize);

		hasUsedText.setText(String.format(getString(R.string.has_used_data),
			usedSizeParts[0] + usedSizeParts[1], totalSizeParts[0] + totalSizeParts[1]));
	}

	/**
	 * The view's parent must be a LinearLayout; other layout params would fail the cast.
	 */
	private static void setViewWeight(final View view, final float weight) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.weight = weight;
		view.setLayoutParams(params);
	}

	@Override
	public final String getPageId()
	{
		return "fmo";
	}

	@Override
	public final String getCategory() {
		return "f_m";
	}

	/**
	 * Only the storage bar is recomputed; the lists refresh separately.
	 */
	@Override
	public final void onCompleted() {
		updateStorageBar();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.swof_search_btn:
				Intent intent = new Intent(this, SearchActivity.class);
				TabPagerAdapter adapter = pagerAdapter;
				SlidingTabLayout tabs = tabLayout;
				// Type 6 is sent when the adapter or tab layout is missing; otherwise the current
				// tab's type is sent, for example tab 1 sends 3.
				int fileType = 6;
				if (adapter != null && tabs != null)
				{
					fileType = adapter.getFileTypeOfPosition(tabs.getCurrentTab());
				}
				intent.putExtra("key_file_type", fileType);
				startActivity(intent);
				StatEvents.logCk("f_m", "fmo", "search");
				break;
			case R.id.btn_more:
				// Built once and reused; its only item carries tag 0, which enters select mode.
				if (moreMenu == null)
				{
					final MenuPopupWindow popupMenu = new MenuPopupWindow(this, getWindow());
					popupMenu.addItem(getResources().getString(R.string.select), 0, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							int operation = (Integer) v.getTag();
							if (operation == 0)
							{
								// Entering select mode clears any old selection and logs once;
								// tapping again while selecting only closes the popup.
								if (!selectMode)
								{
									selectMode = true;
									TransferManager3.getInstance().resetState();
									WaLog.Builder builder = new WaLog.Builder();
									builder.logType = "ck";
									builder.module = "f_m";
									builder.page = "fmo";
									builder.ckUrl = "menu_se";
									builder.send();
								}
								popupMenu.dismiss();
							}
						}
					});
					moreMenu = popupMenu;
					// The content is measured before the first showAsDropDown so the popup has a
					// size.
					moreMenu.getContentView().measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}

				moreMenu.showAsDropDown(moreButton, 0, 0);
				break;
			case R.id.title_text:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The instanceof check is also false for null, so a missing view skips the removal.
		if (fileSelectView instanceof FileSelectView)
		{
			TransferManager3.getInstance().removeConnectionListener(fileSelectView);
		}
		if (pagerAdapter != null)
		{
			pagerAdapter.destroy();
		}
		if (viewPager != null)
			viewPager.removeAllViews();
		fileSelectView.listener = null;

		FileListCache cache = FileListCache.InstanceHolder.instance;
		if (cache.listeners.contains(this))
		{
			cache.listeners.remove(this);
		}
	}

	@Override
	public void onBackPressed()
	{
		// While selecting, back leaves select mode and clears the selection instead of closing the
		// activity.
		if (selectMode)
		{
			selectMode = false;
			fileSelectView.hidePopup();
			TransferManager3.getInstance().resetState();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; the reload happens on a background pool.
		ThreadPools.execute(new ReloadListsTask(FileListCache.InstanceHolder.instance));
	}

	/**
	 * Caches one fragment per position so each tab is built only once, with tabTypes giving each
	 * position's file type.
	 */
	static final class TabPagerAdapter extends FragmentPagerAdapter
	{
		HashMap<Integer, BaseFragment> fragmentCache = new HashMap<>();

		HashMap<Integer, Integer> tabTypes;
		Context context;

		public TabPagerAdapter(Context context, FragmentManager fm, HashMap<Integer, Integer> types)
		{
			super(fm);
			this.tabTypes = types;
			this.context = context;
		}

		// Restores the saved pager state; failures are ignored
		@Override
		public final void restoreState(Parcelable state, ClassLoader loader)
		{
			try
			{
				super.restoreState(state, loader);
			} catch (Exception e)
			{
			}
		}

		// Fragment of the tab at the given position, created once and cached
		@Override
		public final Fragment getItem(int position)
		{
			if (fragmentCache.containsKey(position))
			{
				return fragmentCache.get(position);
			}
			FileListFragment fragment = null;
			// Positions missing from tabTypes fail when the value is unboxed. A type outside 2 to
			// 5 leaves the fragment null, and that null is cached.
			int type = tabTypes.get(position);
			switch (type)
			{
				case 4:
					fragment = FileListFragment.newInstance(4);
					break;
				case 2:
					fragment = FileListFragment.newInstance(2);
					break;
				case 5:
					fragment = FileListFragment.newInstance(5);
					break;

				case 3:
					fragment = FileListFragment.newInstance(3);
					break;
			}
			fragmentCache.put(position, fragment);
			return fragment;
		}

		/**
		 * Clears every field, so getCount, getItem and getPageTitle can't be used afterwards;
		 * onDestroy calls this last.
		 */
		public void destroy()
		{
			context = null;
			tabTypes = null;
			fragmentCache.clear();
			fragmentCache = null;
		}

		// Number of tabs
		@Override
		public final int getCount()
		{
			return tabTypes.size();
		}

		// Title of the tab at the given position
		@Override
		public final CharSequence getPageTitle(int position)
		{
			String title = "";
			// Unknown types get an empty title.
			int type = tabTypes.get(position);
			switch (type)
			{
				case 4:
					title = context.getResources().getString(R.string.swof_tab_name_music);
					break;
				case 2:
					title = context.getResources().getString(R.string.swof_tab_name_app);
					break;
				case 5:
					title = context.getResources().getString(R.string.swof_tab_name_phontos);
					break;
				case 3:
					title = context.getResources().getString(R.string.swof_tab_name_video);
					break;
			}
			return title;
		}

		/**
		 * The position must be a key in tabTypes, or unboxing fails.
		 */
		public int getFileTypeOfPosition(int position)
		{
			return tabTypes.get(position);
		}
	}
}
